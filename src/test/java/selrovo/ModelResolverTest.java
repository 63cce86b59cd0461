/*
 * Tests ClassResolver lookups over a ClassData: how findMethod picks an overload, how class names
 * resolve through nesting and imports, how fields are found through supertypes, and the static
 * helpers that map descriptor characters and modifier tokens to codes. Each test instance builds
 * one ClassData and one resolver over it, so imports added and failed names cached during a test
 * stay visible to every lookup later in that test.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ModelResolverTest {
    /**
     * Because Cmp implements Comparable<Cmp>, it declares compareTo(Cmp), and the compiler also
     * gives it a bridge compareTo(Object). The last assertion of findsTheCheapestOverload relies
     * on that bridge.
     */
    static class Cmp implements Comparable<Cmp> { public int compareTo(Cmp c) { return 0; } }

    final ClassData data = new ClassData();
    final ClassResolver resolver = new ClassResolver(data);

    /**
     * Finds cls in data and passes its Module as both of findMethod's first two arguments, with a
     * single argument described by one kind code and an optional class name. The kind codes are
     * the ones typeCode returns, for example 324 for 'I'.
     */
    ClassMember find(String cls, String name, int kind, String className) throws Exception {
        Module module = data.get(cls);
        return resolver.findMethod(module, module, null, name, new int[] { kind }, new int[1], new String[] { className });
    }

    /**
     * Renders a result as Owner.nameDescriptor/flags. The trailing flags let the tests tell apart
     * results that pick the same method, as kinds 324 and 334 both do for f(I)V.
     */
    static String describe(ClassMember m) {
        return m.owner.getName() + "." + m.info.getName() + m.info.getDescriptor() + "/" + m.flags;
    }

    @Test
    void findsTheCheapestOverload() throws Exception {
        String sub = ModelClassTest.SUB;
        assertEquals(sub + ".f(I)V/0", describe(find(sub, "f", 324, null)));
        // Kind 334 resolves to the same f(I)V as kind 324, so only the flags value, 1 instead of
        // 0, separates the two matches.
        assertEquals(sub + ".f(I)V/1", describe(find(sub, "f", 334, null)));
        assertEquals(sub + ".f(J)V/0", describe(find(sub, "f", 326, null)));
        // A String argument lands on Base's f(Object) with flags 1, and it is found through the
        // superclass. A String argument to h lands on h(String), which is declared in the Named
        // interface.
        assertEquals("selrovo.ModelClassTest$Base.f(Ljava/lang/Object;)V/1",
            describe(find(sub, "f", 307, "java/lang/String")));
        assertEquals("selrovo.ModelClassTest$Named.h(Ljava/lang/String;)V/0",
            describe(find(sub, "h", 307, "java/lang/String")));
        // Kind 301, the code typeCode gives for 'Z', matches no f overload, and the lookup returns
        // null instead of throwing.
        assertNull(find(sub, "f", 301, null));
        // the bridge compareTo(Object) of Cmp is skipped
        assertEquals("java.lang.Comparable.compareTo(Ljava/lang/Object;)I/0",
            describe(find("selrovo.ModelResolverTest$Cmp", "compareTo", 307, "java/lang/Object")));
    }

    @Test
    void publicStaticTestsTheStaticBit() throws Exception {
        assertTrue(find(ModelClassTest.SUB, "f", 324, null).isPublicStatic());
        // isPublicStatic reads the resolved method itself: it is true for the f(I)V chosen by kind
        // 324 and false for the f(J)V chosen by kind 326.
        assertFalse(find(ModelClassTest.SUB, "f", 326, null).isPublicStatic());
    }

    @Test
    void looksUpClassesThroughNestingAndImports() throws Exception {
        // A dotted nested name resolves to the same class name as ModelClassTest.SUB.
        assertEquals(ModelClassTest.SUB, resolver.lookupClass("selrovo.ModelClassTest.Sub", false).getName());
        assertThrows(NameTable.class, () -> resolver.lookupClass("selrovo.ModelClassTest.Base", true));

        // Before any import, a bare simple name fails. A package import ("java.util") and a
        // single-type import then each make their simple names resolvable.
        assertThrows(NameTable.class, () -> resolver.lookupClass("Deque", false));
        data.addImport("java.util");
        data.addImport("java.util.function.Function");
        assertEquals("java.util.List", resolver.lookupClass("List", false).getName());
        assertEquals("java.util.function.Function", resolver.lookupClass("Function", false).getName());
        // the failed name stays cached for every resolver of this ClassData
        assertThrows(NameTable.class, () -> new ClassResolver(data).lookupClass("Deque", false));
        // A fresh ClassData has no cached failure, so the same package import does find Deque
        // there.
        ClassData other = new ClassData();
        other.addImport("java.util");
        assertEquals("java.util.Deque", new ClassResolver(other).lookupClass("Deque", false).getName());

        // assertSame shows that resolveType hands back the Module instance already stored in data,
        // not a new one.
        assertSame(data.get("java.util.List"), resolver.resolveType(307, 0, "java/util/List"));
        // the per-dimension suffix is a hidden string and reads empty
        assertSame(data.get("java.util.List"), resolver.resolveType(307, 2, "java/util/List"));
        assertSame(data.get("java.lang.String"), resolver.resolveTypeNode(new TypeNode(307, 0, "java/lang/String")));
        // internalNameOf walks a NodeList chain that ends in a null tail and whose heads may be
        // Identifiers or plain Strings. It joins the parts with '/'.
        assertEquals("java/util/Map", resolver.internalNameOf(
            new NodeList(new Identifier("java"), new NodeList("util", new NodeList(new Identifier("Map"), null)))));
    }

    @Test
    void findsFieldsThroughSuperclassesAndInterfaces() throws Exception {
        String sub = "selrovo/ModelClassTest$Sub";
        // findField takes the slash form of the class name. It finds count on the superclass Base
        // with descriptor I, and getField finds NAME on the interface Named.
        Field count = resolver.findField(sub, new Identifier("count"), null);
        assertEquals("selrovo.ModelClassTest$Base", count.owner.getName());
        assertEquals("I", count.info.getDescriptor());
        assertEquals("selrovo.ModelClassTest$Named", resolver.getField(sub, new Identifier("NAME")).owner.getName());
        assertNotNull(resolver.getFieldByName("selrovo.ModelClassTest.Sub", new Identifier("count")));
        // findField reports a missing field or a missing class with FieldLookupException. getField
        // and getFieldByName throw NameTable for the same failures.
        assertThrows(FieldLookupException.class, () -> resolver.findField(sub, new Identifier("none"), null));
        assertThrows(FieldLookupException.class, () -> resolver.findField("no/Such", new Identifier("count"), null));
        assertThrows(NameTable.class, () -> resolver.getField(sub, new Identifier("none")));
        assertThrows(NameTable.class, () -> resolver.getFieldByName("no.Such", new Identifier("count")));
    }

    @Test
    void walksHierarchyAndMapsCodes() throws Exception {
        Module sub = data.get(ModelClassTest.SUB);
        assertEquals("selrovo.ModelClassTest$Base", ClassResolver.superclassOf(sub).getName());
        // superclassOf throws NameTable both for Object and for the primitive Module.INT.
        assertThrows(NameTable.class, () -> ClassResolver.superclassOf(data.get("java.lang.Object")));
        assertThrows(NameTable.class, () -> ClassResolver.superclassOf(Module.INT));
        // findInterface returns the very element of getInterfaces() and throws for an interface
        // that Sub does not list.
        assertSame(sub.getInterfaces()[0], ClassResolver.findInterface(sub, "selrovo.ModelClassTest$Named"));
        assertThrows(NameTable.class, () -> ClassResolver.findInterface(sub, "java.lang.Runnable"));

        assertEquals(324, ClassResolver.typeCode('I'));
        assertEquals(307, ClassResolver.typeCode('['));
        assertEquals(301, ClassResolver.typeCode('Z'));
        assertThrows(NameTable.class, () -> ClassResolver.typeCode('X'));
        // typeName has no name for 307, even though typeCode produces that code for '['.
        assertThrows(NameTable.class, () -> ClassResolver.typeName(307));
        NodeList modifiers = new NodeList(new Token(332), new NodeList(new Token(335), new NodeList(new Token(315), null)));
        // modifierFlags ORs together the flags of a NodeList of Tokens. Three tokens give 0x19,
        // and a null list gives 0.
        assertEquals(0x19, ClassResolver.modifierFlags(modifiers));
        assertEquals(0, ClassResolver.modifierFlags(null));
    }
}
