/*
 * Drives ClassFileCompiler over small expression trees and checks either the emitted bytecode or
 * its runtime result. run compiles a tree into one of Fix's stub methods, rewrites that method's
 * Code attribute, defines the changed Fix in a fresh loader and calls it by reflection. opcodes
 * turns emitted code back into an opcode list for the byte-level tests. The last tests exercise
 * constant folding and pool resolution on the constant classes directly.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class CompilerTest {
    /**
     * Stubs whose bodies run replaces; all share the (Object, String, char) parameters run
     * declares, and their return types cover int, void, String, String[], long and double.
     */
    static class Fix {
        static int number(Object a, String s, char c) { return 0; }
        static int index(Object a, String s, char c) { return 0; }
        static void nothing(Object a, String s, char c) { }
        static String text(Object a, String s, char c) { return null; }
        static String[] strings(Object a, String s, char c) { return null; }
        static long wide(Object a, String s, char c) { return 0; }
        static double real(Object a, String s, char c) { return 0; }
    }

    ClassData data = new ClassData(getClass().getClassLoader());

    /**
     * Steps over each instruction by its length so only opcodes are recorded: single-operand
     * loads, stores, bipush, ldc and newarray take 2, sipush, ldc_w, field and method calls, new,
     * anewarray and checkcast take 3, multianewarray 4, invokeinterface 5, any other 1.
     */
    static int[] opcodes(byte[] code) {
        ArrayList ops = new ArrayList();
        for (int pos = 0; pos < code.length; ) {
            int op = code[pos] & 0xff;
            ops.add(op);
            pos += op == 16 || op == 18 || op == 21 || op == 25 || op == 54 || op == 58 || op == 188 ? 2
                : op == 17 || op == 19 || (op >= 178 && op <= 184) || op == 187 || op == 189 || op == 192 ? 3
                : op == 197 ? 4 : op == 185 ? 5 : 1;
        }
        int[] result = new int[ops.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (Integer) ops.get(i);
        return result;
    }

    ClassFileCompiler compiler(FrameState frame) throws Exception {
        return new ClassFileCompiler(frame, (Type) data.loadClass("selrovo.CompilerTest$Fix"), data);
    }

    @Test
    void declaresLocalsWithTheirSlots() throws Exception {
        ClassFileCompiler c = compiler(new FrameState(new ConstantPool("T")));
        LocalVariables locals = new LocalVariables();
        Type string = (Type) data.loadClass("java.lang.String");
        // With the flag false slot 0 goes to p; p1 int takes 1, p2 long takes 2 and 3, p3 String
        // takes 4, so 5 is the next free slot.
        assertEquals(5, c.declareParameters(new Type[] { Type.INT, Type.LONG, string }, false, "p", "args", "list", locals));
        assertEquals(1, ((LocalVariable) locals.get("p1")).slot);
        assertEquals(2, ((LocalVariable) locals.get("p2")).slot);
        assertEquals(4, ((LocalVariable) locals.get("p3")).slot);
        assertEquals("java/lang/String", ((LocalVariable) locals.get("p3")).internalName);
        assertEquals(0, ((LocalVariable) locals.get("p")).slot);
        // res takes slot 5 and a null name gives -1; the double then lands at 6 and, using two
        // slots, brings codeSize to 8.
        assertEquals(5, c.declareMethod(Type.INT, "cast", "res", locals));
        assertEquals(-1, c.declareMethod(Type.INT, "cast", null, locals));
        assertEquals(6, c.declareParameter(Type.DOUBLE, "d", locals));
        assertEquals(8, c.codeSize());
        c.addLocal("[[Ljava/lang/String;", "a", 9, locals);
        LocalVariable a = (LocalVariable) locals.get("a");
        assertEquals(307, a.kind);
        assertEquals(2, a.arrayDepth);
        assertEquals("java/lang/String", a.internalName);
    }

    @Test
    void arrayLiteralBoxesTheParameters() throws Exception {
        FrameState frame = new FrameState(new ConstantPool("T"));
        Type string = (Type) data.loadClass("java.lang.String");
        assertEquals(8, ClassFileCompiler.emitArrayLiteral(frame, new Type[] { Type.INT, string }, 1));
        // iconst_2 and anewarray make the two-element array; the int from slot 1 is boxed with
        // new, dup and invokespecial before its aastore, while the String from slot 2 goes in as
        // loaded.
        assertArrayEquals(new int[] { 5, 189, 89, 3, 187, 89, 27, 183, 83, 89, 4, 44, 83 }, opcodes(frame.getCode()));
        assertEquals(1, ClassFileCompiler.emitArrayLiteral(new FrameState(new ConstantPool("T")), null, 0));
    }

    Object run(String method, Type returnType, Expression tree, Object... args) throws Exception {
        ClassDefinition definition = new ClassDefinition(new DataInputStream(getClass().getResourceAsStream("/selrovo/CompilerTest$Fix.class")));
        MemberDescriptor member = null;
        for (Object m : definition.getMethods())
            if (((MemberDescriptor) m).getName().equals(method))
                member = (MemberDescriptor) m;
        FrameState frame = new FrameState(definition.constantPool);
        ClassFileCompiler c = compiler(frame);
        LocalVariables locals = new LocalVariables();
        // With the flag true p1 to p3 fill slots 0 to 2 as the static signature lays them out, so
        // n's long at 3 and 4 gives the 5 locals written below.
        c.declareParameters(new Type[] { (Type) data.loadClass("java.lang.Object"), (Type) data.loadClass("java.lang.String"), Type.CHAR },
                            true, "p", "args", "list", locals);
        c.declareMethod(returnType, "cast", null, locals);
        c.addLocal("J", "n", 3, locals);
        new ExpressionStatement(tree).accept(c);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(body);
        // Code attribute body in class-file order: max_stack, max_locals, u4 code length, the
        // code, then writeInt(0) for both the empty exception-table length and the zero attribute
        // count.
        out.writeShort(frame.getMaxStack());
        out.writeShort(5);
        out.writeInt(frame.getCode().length);
        out.write(frame.getCode());
        out.writeInt(0);
        member.getCodeAttribute().setData(body.toByteArray());
        byte[] bytes = definition.toByteArray();
        // A loader with a null parent sees only bootstrap classes, so it can define this changed
        // Fix beside the one already loaded; defineClass is protected, hence the subclass.
        Class cls = new ClassLoader(null) {
            Class define() { return defineClass("selrovo.CompilerTest$Fix", bytes, 0, bytes.length); }
        }.define();
        java.lang.reflect.Method invoked = cls.getDeclaredMethod(method, Object.class, String.class, char.class);
        // Fix and its methods are package-private and the new class lives in another loader's
        // package, so reflection needs access enabled.
        invoked.setAccessible(true);
        return invoked.invoke(null, args);
    }

    @Test
    void compilesACastToTheReturnType() throws Exception {
        Expression cast = new CallExpression(new ArgumentList(new NameExpression("cast"), null), 0, new NameExpression("p1"));
        assertEquals(42, run("number", Type.INT, cast, 42, "x", 'c'));
    }

    @Test
    void compilesACallToTheOverloadTheResolverPicks() throws Exception {
        Expression call = new MemberExpression(new DotExpression(46, new NameExpression("p2"), new NameExpression("indexOf"), true),
                                               new ArgumentList(new NameExpression("p3"), null));
        // With p2 = abc and p3 = 'c', indexOf(int) takes the char and finds it at 2; length's
        // result is dropped for the void method, and valueOf(char) gives c.
        assertEquals(2, run("index", Type.INT, call, null, "abc", 'c'));
        Expression length = new MemberExpression(new DotExpression(46, new NameExpression("p2"), new NameExpression("length"), true), null);
        assertNull(run("nothing", Type.VOID, length, null, "abc", 'c'));
        Expression valueOf = new MemberExpression(new DotExpression(46, new NameExpression("p2"), new NameExpression("valueOf"), true),
                                                  new ArgumentList(new NameExpression("p3"), null));
        assertEquals("c", run("text", (Type) data.loadClass("java.lang.String"), valueOf, null, "abc", 'c'));
    }

    @Test
    void castsToAnArrayClass() throws Exception {
        ArgumentList name = new ArgumentList(new NameExpression("java"), new ArgumentList(new NameExpression("lang"), new ArgumentList(new NameExpression("String"), null)));
        String[] strings = { "q" };
        // assertSame shows the cast hands back the very same array, not a copy.
        assertSame(strings, run("strings", (Type) data.loadClass("java.lang.String[]"), new CallExpression(name, 1, new NameExpression("p1")), strings, "", 'c'));
    }

    @Test
    void convertsValuesToTheReturnType() throws Exception {
        // 'c' is 99, widened to the long 99 for the long return; the second tree, involving n,
        // must yield the same 99.
        assertEquals(99L, run("wide", Type.LONG, new NameExpression("p3"), null, "", 'c'));
        assertEquals(99L, run("wide", Type.LONG, new DotExpression(61, new NameExpression("n"), new NameExpression("p3"), true), null, "", 'c'));
    }

    @Test
    void constantsPushTheirValues() throws Exception {
        assertEquals(7L, run("wide", Type.LONG, new LongConstant(7, 402), null, "", 'c'));
        // A value beyond int range is covered as well as the small one.
        assertEquals(1L << 40, run("wide", Type.LONG, new LongConstant(1L << 40, 403), null, "", 'c'));
        assertEquals("hi", run("text", (Type) data.loadClass("java.lang.String"), new StringConstant("hi"), null, "", 'c'));
        assertEquals(2.5, run("real", Type.DOUBLE, new DoubleConstant(2.5, 0), null, "", 'c'));
    }

    @Test
    void assignsTheArgumentsArrayBackToTheParameters() throws Exception {
        FrameState frame = new FrameState(new ConstantPool("T"));
        ClassFileCompiler c = compiler(frame);
        c.declareParameters(new Type[] { Type.INT, (Type) data.loadClass("java.lang.String") }, true, "p", "args", "list", c.locals);
        c.addLocal("[Ljava/lang/Object;", "arr", 2, c.locals);
        c.compileExpression(new DotExpression(61, new NameExpression("args"), new NameExpression("arr"), false));
        // aload_2 pushes arr; for each parameter it dups, indexes, aaloads and checkcasts, unboxes
        // p1 through invokevirtual before istore_0, stores p2 with astore_1, and the final pop
        // drops the array.
        assertArrayEquals(new int[] { 44, 89, 3, 50, 192, 182, 59, 89, 4, 50, 192, 76, 87 }, opcodes(frame.getCode()));
        // Assigning from p1, which is not an array, is rejected with VerifyException.
        assertThrows(VerifyException.class, () -> c.compileExpression(new DotExpression(61, new NameExpression("args"), new NameExpression("p1"), false)));
    }

    @Test
    void arrayInstructionsCheckTheirDimensions() throws Exception {
        FrameState frame = new FrameState(new ConstantPool("T"));
        ClassFileCompiler c = compiler(frame);
        c.addLocal("I", "n", 0, c.locals);
        Scope one = new Scope(new NameExpression("n"), null);
        new ModuleInstruction(data.loadClass("int[]"), 188, 10, 1).emit(c, frame, one);
        new ModuleInstruction(data.loadClass("java.lang.String[]"), 189, 7, 1).emit(c, frame, one);
        new ModuleInstruction(data.loadClass("java.lang.String[][]"), 197, 7, 2).emit(c, frame, new Scope(new NameExpression("n"), one));
        // Each Scope level loads n with iload_0 before the array instruction: newarray with
        // element code 10, anewarray with pool index 7, and multianewarray after two loads with
        // index 7 and dimension count 2.
        assertArrayEquals(new byte[] { 26, (byte) 188, 10, 26, (byte) 189, 0, 7, 26, 26, (byte) 197, 0, 7, 2 }, frame.getCode());
        assertEquals(307, c.kind);
        assertEquals(2, c.arrayDepth);
        // Two dimensions against one Scope level do not match, so emit throws NameTable.
        assertThrows(NameTable.class, () -> new ModuleInstruction(data.loadClass("int[]"), 188, 10, 2).emit(c, frame, one));
    }

    @Test
    void floatConstantEmitsStoresAndResolves() throws Exception {
        ConstantPool pool = new ConstantPool("T");
        FloatConstant constant = new FloatConstant(2.5f);
        FrameState frame = new FrameState(pool);
        assertEquals(2, constant.emit(Module.FLOAT, "f", frame, null));
        assertEquals(3, constant.writeWithArray(Module.FLOAT, "f", frame, null, null));
        // Both paths push the float with ldc_w; the first stores it through putfield, the second,
        // after iconst_0, through fastore.
        assertArrayEquals(new int[] { 19, 181, 3, 19, 81 }, opcodes(frame.getCode()));
        int index = constant.resolve(pool, Module.FLOAT);
        assertEquals(2.5f, pool.getFloatValue(index));
        // Resolving for INT gives 0 instead of a pool index.
        assertEquals(0, constant.resolve(pool, Module.INT));
        constant.checkEmpty("");
        assertThrows(LinkageException.class, () -> constant.checkEmpty("F"));
    }

    @Test
    void longConstantsFoldWithTheirKinds() {
        // 5 and 7 under operator 43 fold to 12 keeping kind 402; mixing 402 with 403 gives 403,
        // while under 364 the result keeps the left kind 402 though the right is 403.
        LongConstant sum = (LongConstant) new LongConstant(5, 402).applyOperator(43, new LongConstant(7, 402));
        assertEquals(12, sum.getValue());
        assertEquals(402, sum.getType());
        assertEquals(403, ((LongConstant) new LongConstant(5, 402).applyOperator(42, new LongConstant(7, 403))).getType());
        assertEquals(401, ((LongConstant) new LongConstant(5, 401).applyOperator(45, new LongConstant(7, 401))).getType());
        LongConstant shift = (LongConstant) new LongConstant(1, 402).applyOperator(364, new LongConstant(40, 403));
        assertEquals(402, shift.getType());
        // A double operand makes the result a DoubleConstant, 5 + 1.5 = 6.5 under 43; operator 124
        // has no fold for that pair and returns null, and a zero right operand under 47 raises
        // ArithmeticException.
        assertEquals(6.5, ((DoubleConstant) new LongConstant(5, 402).applyOperator(43, new DoubleConstant(1.5, 7))).value);
        assertNull(new LongConstant(5, 402).applyOperator(124, new DoubleConstant(1.5, 7)));
        assertThrows(ArithmeticException.class, () -> new LongConstant(5, 402).applyOperator(47, new LongConstant(0, 402)));
    }
}
