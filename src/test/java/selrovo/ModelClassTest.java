/*
 * Tests the class model. ClassData loads Modules by name, ClassDefinition parses and writes class
 * files, MemberDescriptor gives each method's CodeAttribute, and TypeDescriptors turns descriptors
 * into loaded Modules. Round trips are checked against the bytes the class loader serves,
 * hierarchy and arrays against library classes, and a ClassVisitor against the names that reach
 * it.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ModelClassTest {
    /**
     * Base, Named and Sub form a small hierarchy with an interface constant and overloads of f,
     * one of them static.
     */
    static class Base { int count; void f(Object o) {} void g(int i) { count += i; } }
    interface Named { String NAME = "n"; default void h(String s) {} }
    static class Sub extends Base implements Named { public static void f(int i) {} void f(long l) {} }

    static final String SUB = "selrovo.ModelClassTest$Sub";

    static byte[] bytes(String name) throws Exception {
        // Class names map to resource paths by turning dots into slashes, and nested names keep
        // their $.
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            return in.readAllBytes();
        }
    }

    @Test
    void writesClassesBackUnchanged() throws Exception {
        ClassData data = new ClassData();
        for (String name : new String[] { SUB, "java.lang.String", "selrovo.ConstantPool" }) {
            // getCodeAttribute is called on each method before writing, so the parsed code, not
            // only the stored bytes, must write back identically.
            ClassDefinition definition = data.get(name).getDefinition();
            for (Object method : definition.getMethods())
                ((MemberDescriptor) method).getCodeAttribute();
            assertArrayEquals(bytes(name), definition.toByteArray(), name);
        }
    }

    @Test
    void codeEditsShowWhenWritten() throws Exception {
        ClassDefinition definition = new ClassData().get("selrovo.ModelClassTest$Base").getDefinition();
        CodeAttribute code = null;
        for (Object method : definition.getMethods()) {
            if (((MemberDescriptor) method).getName().equals("g"))
                code = ((MemberDescriptor) method).getCodeAttribute();
        }
        // Editing the returned bytecode array in place and setting maxStack both change what
        // toByteArray writes.
        code.getBytecode()[0] = 0;
        code.maxStack = 7;
        byte[] written = definition.toByteArray();
        ClassDefinition again = new ClassDefinition(new DataInputStream(new ByteArrayInputStream(written)));
        // After <init> and f, index 2 is g, the method edited above.
        CodeAttribute read = ((MemberDescriptor) again.getMethods().get(2)).getCodeAttribute();
        assertEquals(0, read.getBytecode()[0]);
        assertEquals(7, read.getMaxStack());
        assertEquals(code.getBytecode().length, read.getBytecode().length);
        // An in-place edit keeps every length, so the written file is as long as the original.
        assertEquals(bytes("selrovo.ModelClassTest$Base").length, written.length);
    }

    @Test
    void loadsClassesByName() throws Exception {
        ClassData data = new ClassData();
        Module sub = data.get(SUB);
        Module base = sub.getSuperclass();
        assertEquals("selrovo.ModelClassTest$Base", base.getName());
        assertEquals("java.lang.Object", base.getSuperclass().getName());
        // Object has no superclass, so the chain ends in null.
        assertNull(base.getSuperclass().getSuperclass());
        Module named = sub.getInterfaces()[0];
        assertEquals("selrovo.ModelClassTest$Named", named.getName());
        assertTrue(Flags.isInterface(named.getAccessFlags()));
        assertFalse(Flags.isInterface(sub.getAccessFlags()));
        assertTrue(sub.isSubclassOf(named));
        assertFalse(base.isSubclassOf(sub));

        List<String> methods = new ArrayList<>();
        for (Object o : sub.getDefinition().getMethods()) {
            MemberDescriptor m = (MemberDescriptor) o;
            methods.add(m.getName() + m.getDescriptor() + ":" + m.getCodeAttribute().getBytecode().length);
        }
        // Only Sub's own methods are listed: the implicit constructor, 5 bytes long, and the two f
        // overloads, each a single return.
        assertEquals(List.of("<init>()V:5", "f(I)V:1", "f(J)V:1"), methods);
        // Named's first field is the constant NAME. A field has no code, so getCodeAttribute gives
        // null.
        assertNull(((MemberDescriptor) named.getDefinition().getFields().get(0)).getCodeAttribute());

        Module list = data.get("java.util.ArrayList");
        assertEquals("java.util.AbstractList", list.getSuperclass().getName());
        assertTrue(list.inheritsFrom(data.get("java.util.Collection")));

        // Array names use source syntax. Each level's component is the next shorter array, down to
        // the shared Module.INT.
        Module matrix = data.get("int[][]");
        assertTrue(matrix.isArray());
        assertSame(Module.INT, matrix.getComponentType().getComponentType());
        assertSame(data.get("int[]"), matrix.getComponentType());
        assertEquals("[[I", TypeDescriptors.getDescriptor(matrix));
        // An array type's superclass is Object.
        assertEquals("java.lang.Object", data.get("java.lang.String[]").getSuperclass().getName());
        assertSame(Module.INT, data.get("int"));
        assertTrue(Module.INT.isPrimitive());
        assertNull(Module.INT.getSuperclass());

        assertThrows(ByteCodeException.class, () -> data.get("selrovo.NoSuchClass"));
        // An array of a missing class fails the same way as the class itself.
        assertThrows(ByteCodeException.class, () -> data.get("selrovo.NoSuchClass[]"));
    }

    @Test
    void parsesDescriptorsIntoLoadedTypes() throws Exception {
        ClassData data = new ClassData();
        Module[] args = TypeDescriptors.parseArgumentTypes("(JLjava/lang/String;Lselrovo/ModelClassTest$Sub;)V", data);
        assertSame(Module.LONG, args[0]);
        assertSame(data.get("java.lang.String"), args[1]);
        assertSame(data.get(SUB), args[2]);
        assertSame(Module.VOID, TypeDescriptors.parseReturnType("(I)V", data));
        assertSame(data.get("java.util.List"), TypeDescriptors.parseReturnType("()Ljava/util/List;", data));
        assertSame(data.get("java.util.List"), TypeDescriptors.parseType("Ljava/util/List;", data));
        // parseType takes both a field descriptor and a bare internal name.
        assertSame(data.get("java.util.Map"), TypeDescriptors.parseType("java/util/Map", data));
    }

    @Test
    void visitorSeesTheNamesItLoads() throws Exception {
        ClassData data = new ClassData();
        List<Object> seen = new ArrayList<>();
        data.addVisitor(new ClassVisitor() {
            public void visit(ClassData d) { seen.add(d); }
            public void visit(ClassData d, String name) throws LinkageException {
                if (name.endsWith("Named"))
                    throw new LinkageException(name);
                seen.add(name);
            }
        });
        // The second lookup of SUB adds nothing to seen, and the array name reaches the visitor as
        // its element class name.
        data.get(SUB);
        data.get(SUB);
        data.get("java.lang.Runnable[]");
        // The visit for the whole ClassData comes first, then each name in the order it was
        // loaded.
        assertEquals(List.of(data, SUB, "java.lang.Runnable"), seen);
        // A LinkageException thrown by the visitor reaches the caller as a ByteCodeException.
        assertThrows(ByteCodeException.class, () -> data.get("selrovo.ModelClassTest$Named"));
    }
}
