/*
 * Runs the bytecode editors InstructionRewriter and NewScanner over methods of T and Sub, writes
 * the edited class, loads it in a fresh class loader and calls the result. edit loads the class
 * through ClassData, lets a test patch the code first, runs the Instruction chain over each named
 * method, then defines the written bytes. Foo and Bar record their constructor arguments, so a
 * result shows whether an allocation of Foo became Bar and whether its arguments arrived in order.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

public class EditingTest {
    public static class Foo {
        public static String last;
        public final String s;
        /**
         * last keeps the most recent string, so the argument of a discarded object can still be
         * checked.
         */
        public Foo(String s) { this.s = last = s; }
        public Foo(String a, String b) { this(a + b); }
        public Foo(long n, double d) { this(n + ":" + d); }
    }

    public static class Bar extends Foo {
        /**
         * Bar appends "!", so a result shows that Bar's constructor ran, once per allocation.
         */
        public Bar(String s) { super(s + "!"); }
        public Bar(String a, String b) { this(a + b); }
        public Bar(long n, double d) { this(n + ":" + d); }
    }

    public static class A {
        public A inner;
        public A() {}
        public A(A i) { inner = i; }
    }

    public static class B extends A {
        public B() {}
        public B(A i) { super(i); }
    }

    public static class Sub extends A {
        public Sub() { super(); }
    }

    /**
     * Each method allocates in a different bytecode shape: nested, discarded, with one or two
     * arguments, with long and double arguments, with conditional arguments that need stack
     * frames, before switches, and inside a try block.
     */
    public static class T {
        public static Object list() { return new java.util.ArrayList(); }
        public static A nested() { return new A(new A()); }
        public static Foo make() { return new Foo("x"); }
        public static void drop() { new Foo("x"); }
        public static Foo five(String s) { return new Foo(s); }
        public static Foo six(String a, String b) { return new Foo(a, b); }
        public static Foo twice() { return new Foo(new Foo("x").s); }
        public static Foo wide() { return new Foo(1L, 2.0); }
        public static Foo pick(boolean c) { String o = c ? "a" : "b"; return new Foo(o, c ? "x" : "y"); }
        public static String sw(int n) {
            Foo f = new Foo("x");
            switch (n) { case 0: return f.s; case 1: return "a"; case 3: return "b"; }
            switch (n * 1000) { case 2000: return "z"; case 9000: return "q"; }
            return "d";
        }
        public static Foo guarded(boolean c) {
            try {
                Foo f = new Foo("x");
                if (c) throw new IllegalStateException();
                return f;
            } catch (IllegalStateException e) {
                return null;
            }
        }
    }

    static final String FOO = "selrovo.EditingTest$Foo";
    static final String BAR = "selrovo.EditingTest$Bar";

    static class Loader extends ClassLoader {
        /**
         * With the test's loader as parent, the edited class links against the same Foo, A and Bar
         * classes that the test casts to.
         */
        Loader() { super(EditingTest.class.getClassLoader()); }
        /**
         * A null name lets defineClass take the name from the bytes. A new Loader per edit lets
         * the same class name be defined again in each test.
         */
        Class<?> define(byte[] b) { return defineClass(null, b, 0, b.length); }
    }

    static MemberDescriptor method(Module holder, String name) {
        for (Object o : holder.getDefinition().getMethods()) {
            if (((MemberDescriptor) o).getName().equals(name)) return (MemberDescriptor) o;
        }
        throw new AssertionError(name);
    }

    /** Edits the methods of the class through the chain, writes the class back and loads it. */
    static Class<?> edit(String cls, Instruction chain, Consumer<CodeAttribute> patch, String... names) throws Exception {
        ClassData data = new ClassData(EditingTest.class.getClassLoader());
        Module holder = data.loadClass(cls);
        for (String name : names) {
            MemberDescriptor m = method(holder, name);
            if (patch != null) patch.accept(m.getCodeAttribute());
            Instruction.run(chain, data, holder, m);
        }
        // The class is written only after all named methods are edited, so edits to several
        // methods land in one class.
        return new Loader().define(holder.getDefinition().toByteArray());
    }

    static Object call(Class<?> c, String name, Object... args) throws Exception {
        for (Method m : c.getMethods()) {
            // Only static methods are called, so the receiver is null. The first method with the
            // name is used, whatever its parameters.
            if (m.getName().equals(name)) return m.invoke(null, args);
        }
        throw new AssertionError(name);
    }

    static final String T = "selrovo.EditingTest$T";

    @Test
    void rewriterReplacesTheAllocatedClass() throws Exception {
        Class<?> c = edit(T, new InstructionRewriter(null, "java.util.ArrayList", "java.util.LinkedList"), null, "list");
        assertEquals(LinkedList.class, call(c, "list").getClass());
    }

    @Test
    void rewriterKeepsTheDepthOfNestedAllocations() throws Exception {
        // Both the outer allocation and the one in its argument must be rewritten, so each new and
        // its own constructor call are matched at their own nesting depth.
        Class<?> c = edit(T, new InstructionRewriter(null, "selrovo.EditingTest$A", "selrovo.EditingTest$B"), null, "nested");
        A a = (A) call(c, "nested");
        assertInstanceOf(B.class, a);
        assertInstanceOf(B.class, a.inner);
    }

    @Test
    void rewriterLeavesTheSuperCall() throws Exception {
        // The invokespecial on A in Sub's constructor is the super call with no new before it, so
        // it must stay, and the superclass stays A.
        Class<?> c = edit("selrovo.EditingTest$Sub", new InstructionRewriter(null, "selrovo.EditingTest$A", "selrovo.EditingTest$B"), null, "<init>");
        assertEquals(A.class, c.getSuperclass());
        assertNotNull(c.getConstructor().newInstance());
    }

    @Test
    void rewriterRefusesNewWithoutDup() {
        // Byte 3 follows the three-byte new. Zeroing it removes the dup that the rewriter expects,
        // so editing throws.
        assertThrows(LinkageException.class, () -> edit(T, new InstructionRewriter(null, "java.util.ArrayList", "java.util.LinkedList"),
                code -> code.getBytecode()[3] = 0, "list"));
    }

    @Test
    void scannerFindsTheExpression() throws Exception {
        ClassData data = new ClassData(EditingTest.class.getClassLoader());
        Module holder = data.loadClass(T);
        NewScanner scan = new NewScanner(null, FOO, null);
        Instruction.run(scan, data, holder, method(holder, "make"));
        assertEquals(1, scan.found.size());
        ObfuscatedRemoteRef ref = (ObfuscatedRemoteRef) scan.found.get(0);
        assertEquals(FOO, ref.getOwnerName());
        // The found reference gives the constructor descriptor as a string, and when resolved it
        // gives the owner class and the constructor member.
        assertEquals("(Ljava/lang/String;)V", ref.readConstantString());
        ClassInfo info = ref.resolveConstantClass();
        assertEquals(FOO, info.owner.getName());
        assertEquals("(Ljava/lang/String;)V", info.constructor.getDescriptor());
    }

    /** Hand-made allocation forms: 3 new; 5 new dup_x1 swap; 6 new dup dup2_x2 pop2 (javac gives 4). */
    static void form(CodeAttribute code) {
        byte[] b = code.getBytecode();
        // Clearing the code's own attributes leaves no table that describes the old byte layout.
        code.getAttributes().clear();
        if (b.length == 10 && b[4] == 42) {   // six: new dup aload_0 aload_1 invokespecial areturn
            code.code = new byte[] {42, 43, b[0], b[1], b[2], 89, 94, 88, b[6], b[7], b[8], (byte) 176};
            // The rebuilt six form holds more values on the stack at once, so maxStack is raised
            // to match.
            code.maxStack = 6;
        } else if (b.length == 9) {           // five: new dup aload_0 invokespecial areturn
            code.code = new byte[] {42, b[0], b[1], b[2], 90, 95, b[5], b[6], b[7], (byte) 176};
        } else if (b.length == 11) {          // drop: new dup ldc invokespecial pop return
            // Zeroing bytes 3 and 9 removes the dup and the pop, which leaves the
            // three-instruction form.
            b[3] = 0;
            b[9] = 0;
        }
    }

    @Test
    void initReplacesEachAllocationForm() throws Exception {
        NewScanner scan = new NewScanner(null, FOO, BAR);
        Class<?> c = edit(T, scan, EditingTest::form, "make", "drop", "five", "six");
        // There is one match per method, in edit order: make, drop, five, six.
        assertEquals(4, scan.found.size());
        int[] lengths = {4, 3, 5, 6};
        for (int i = 0; i < 4; i++) {
            ObfuscatedRemoteRef ref = (ObfuscatedRemoteRef) scan.found.get(i);
            // The original bytes of each allocation form are blanked to zeros over its whole
            // length from the recorded slot.
            for (int k = 0; k < lengths[i]; k++) assertEquals(0, ref.bytecode.readU1(ref.slot + k));
        }
        assertEquals("x!", ((Foo) call(c, "make")).s);
        call(c, "drop");
        // drop discards the object, so Foo.last shows that the Bar constructor ran.
        assertEquals("x!", Foo.last);
        assertInstanceOf(Bar.class, call(c, "five", "y"));
        assertEquals("ab!", ((Foo) call(c, "six", "a", "b")).s);
    }

    @Test
    void initLaysOutNestedAndWideArguments() throws Exception {
        Class<?> c = edit(T, new NewScanner(null, FOO, BAR), null, "twice", "wide");
        // Both allocations in twice become Bar, so "!" is added twice. wide checks long and double
        // arguments, each two slots.
        assertEquals("x!!", ((Foo) call(c, "twice")).s);
        assertEquals("1:2.0!", ((Foo) call(c, "wide")).s);
    }

    @Test
    void initDropsTheBlankedAllocationFromFrames() throws Exception {
        // pick builds its arguments across branches, so the frames at each join must no longer
        // list the blanked allocation.
        Class<?> c = edit(T, new NewScanner(null, FOO, BAR), null, "pick");
        assertEquals("ax!", ((Foo) call(c, "pick", true)).s);
        assertEquals("by!", ((Foo) call(c, "pick", false)).s);
    }

    @Test
    void initStoresArgumentsInWideLocals() throws Exception {
        // A maxLocals of 256 puts any new locals past index 255, where only the wide instruction
        // forms can reach them.
        Class<?> c = edit(T, new NewScanner(null, FOO, BAR), code -> code.maxLocals = 256, "sw");
        assertEquals("x!", call(c, "sw", 0));
        assertEquals("d", call(c, "sw", 5));
    }

    @Test
    void initKeepsTheOriginalAllocationForItsOwnType() throws Exception {
        Class<?> c = edit(T, new NewScanner(null, FOO, FOO), null, "make");
        // Replacing Foo with Foo leaves the allocation as it was.
        assertEquals(Foo.class, call(c, "make").getClass());
    }

    @Test
    void initMovesBranchesHandlersAndFrames() throws Exception {
        // guarded and sw have a handler range and switch targets after the allocation, and these
        // must move with the edited code.
        Class<?> c = edit(T, new NewScanner(null, FOO, BAR), null, "guarded", "sw");
        assertInstanceOf(Bar.class, call(c, "guarded", false));
        assertNull(call(c, "guarded", true));
        assertEquals("x!", call(c, "sw", 0));
        assertEquals("z", call(c, "sw", 2));
        assertEquals("d", call(c, "sw", 5));
    }

    @Test
    void initRefusesATypeThatIsNoSubtype() {
        // String is not a subtype of Foo, so the edit is refused with a NameTable as the cause.
        LinkageException e = assertThrows(LinkageException.class,
                () -> edit(T, new NewScanner(null, FOO, "java.lang.String"), null, "make"));
        assertInstanceOf(NameTable.class, e.getCause());
    }
}
