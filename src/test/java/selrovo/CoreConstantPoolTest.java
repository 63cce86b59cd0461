/*
 * Exercises ConstantPool on a pool parsed from the compiled Sample class and on pools built from
 * nothing. Reading then writing must round-trip byte for byte. describe renders any entry as text
 * through its kind-specific getters, so entries can be compared across pools after remap or after
 * renaming in place. Other cases cover deduplication by the add methods, the two-index width of
 * long and double entries, and rejection of an unreadable tag.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class CoreConstantPoolTest {
    /**
     * Each field gives the pool a different constant kind. The long, double, float and an int too
     * large for a push instruction become pool constants, the List uses add field, method and
     * interface-method references, and the lambda adds a method handle, a method type and an
     * invokedynamic entry.
     */
    static class Sample {
        long l = 123456789012L;
        double d = 2.5;
        float f = 1.5f;
        int i = 100000;
        String s = "hello";
        List list = new ArrayList();
        Runnable r = () -> { };

        int size() {
            return list.size();
        }
    }

    static byte[] sampleBytes() throws IOException {
        try (InputStream in = Sample.class.getResourceAsStream("/selrovo/CoreConstantPoolTest$Sample.class")) {
            return in.readAllBytes();
        }
    }

    static ConstantPool read(byte[] b, int from) throws IOException {
        // The stream covers every byte after from; the caller compares only the prefix that write
        // gives back.
        return new ConstantPool(new DataInputStream(new ByteArrayInputStream(b, from, b.length - from)));
    }

    static byte[] write(ConstantPool cp) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        cp.write(new DataOutputStream(bo));
        return bo.toByteArray();
    }

    /**
     * Cases use the class-file tag numbers. A method handle shows its kind and only the referenced
     * method name, and kinds without a case, such as numbers and strings, fall back to
     * getConstantValue.
     */
    static String describe(ConstantPool cp, int i) {
        switch (cp.getTag(i)) {
            case 1: return cp.getUtf8Value(i);
            case 7: return cp.getClassName(i);
            case 9: return cp.getFieldClassName(i) + "." + cp.getFieldName(i) + ":" + cp.getFieldDescriptor(i);
            case 10: return cp.getMethodClassName(i) + "." + cp.getMethodName(i) + cp.getMethodDescriptor(i);
            case 11: return "I " + cp.getInterfaceClassName(i) + "." + cp.getInterfaceMethodName(i) + cp.getInterfaceMethodDescriptor(i);
            case 12: return cp.getUtf8Value(cp.getNameAndTypeNameIndex(i)) + cp.getUtf8Value(cp.getNameAndTypeDescriptorIndex(i));
            case 15: return "handle " + cp.getMethodHandleKind(i) + " " + cp.getMethodName(cp.getMethodHandleReferenceIndex(i));
            case 16: return "type " + cp.getUtf8Value(cp.getMethodTypeDescriptorIndex(i));
            case 18: return "indy " + cp.getInvokeDynamicName(i);
            default: return String.valueOf(cp.getConstantValue(i));
        }
    }

    @Test
    void readsRealPoolWritesItBackAndQueriesEveryKind() throws IOException {
        byte[] b = sampleBytes();
        // Offset 8 skips the class file's magic number and its minor and major version, which is
        // where the constant pool count begins.
        ConstantPool cp = read(b, 8);
        byte[] out = write(cp);
        // The written pool must equal the original bytes from offset 8 up to its own length, so
        // the pool section round-trips exactly.
        assertArrayEquals(Arrays.copyOfRange(b, 8, 8 + out.length), out);

        Set tags = new TreeSet();
        List seen = new ArrayList();
        for (int i = 1; i < cp.getCount(); i++) {
            // Slots that report tag 0 are skipped instead of being described.
            if (cp.getTag(i) > 0) {
                tags.add(cp.getTag(i));
                seen.add(describe(cp, i));
            }
        }
        // Each listed kind must appear at least once: 3 to 6 come from the numeric fields, 8 from
        // the string, and 15, 16 and 18 from the lambda.
        assertEquals(new TreeSet(List.of(1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 16, 18)), tags);
        assertTrue(seen.containsAll(List.of("123456789012", "2.5", "1.5", "100000", "hello",
            "selrovo.CoreConstantPoolTest$Sample.list:Ljava/util/List;", "java.util.ArrayList.<init>()V",
            "I java.util.List.size()I", "handle 6 metafactory", "type ()V", "indy run")), seen.toString());
    }

    @Test
    void buildsPoolFromNothingAndDumpsIt() throws IOException {
        ConstantPool cp = new ConstantPool("a.B");
        assertEquals("a.B", cp.getThisClassName());
        assertEquals("La/B;", cp.getInternalClassName(cp.getThisIndex()));
        assertEquals("[I", cp.getInternalClassName(cp.addClass("[I")));
        int m = cp.addMethodRef(cp.addClass("a.B"), "<init>", "()V");
        // Adding a.B again resolves to the this-class entry, so both method refs deduplicate to
        // one index.
        assertEquals(m, cp.addMethodRef(cp.getThisIndex(), "<init>", "()V"));
        assertEquals("()V", cp.getUtf8Value(cp.findDescriptorIndex("a.B", "<init>", m)));
        assertEquals("a.B", cp.matchClassName("<init>", "()V", m));
        int s = cp.addString("x");
        assertEquals(s, cp.addString("x"));
        assertNotEquals(s, cp.addString("y"));
        int l = cp.addLong(7);
        int d = cp.addDouble(1.0);
        // Long and double entries take two indices, so the double lands two after the long, and
        // the next entry lands two after the double.
        assertEquals(l + 2, d);
        assertEquals(l, cp.addLong(7));
        assertEquals(d + 2, cp.addUtf8("next"));

        StringWriter sw = new StringWriter();
        cp.dump(new PrintWriter(sw));
        String[] lines = sw.toString().split("\n");
        // dump writes count - 1 lines starting at index 1, one for each index of the pool.
        assertEquals(cp.getCount() - 1, lines.length);
        assertTrue(lines[0].startsWith("1 "));

        // Offset 0 is used because write emits only the pool. Reading it back and writing again
        // must give identical bytes.
        ConstantPool back = read(write(cp), 0);
        assertArrayEquals(write(cp), write(back));
        assertEquals(7L, back.getLongValue(l));
        assertEquals("x", back.getStringValue(s));
    }

    @Test
    void remapsEveryEntryIntoAnotherPool() throws IOException {
        ConstantPool src = read(sampleBytes(), 8);
        ConstantPool dst = new ConstantPool("x.Y");
        // field keeps the index of the Sample.list field reference for the renaming check that
        // follows.
        int field = 0;
        // With a null map, remap copies the entry and whatever it references into dst and returns
        // the new index, whose rendering must match.
        for (int i = 1; i < src.getCount(); i++) {
            if (src.getTag(i) > 0)
                assertEquals(describe(src, i), describe(dst, src.remap(i, dst, null)));
            if (src.getTag(i) == 9 && "list".equals(src.getFieldName(i)))
                field = i;
        }
        ConstantPool renamed = new ConstantPool("x.Y");
        // Map keys and values are internal names with slashes. The mapping reaches both the owner
        // class and the class inside the field descriptor.
        int j = src.remap(field, renamed, Map.of("java/util/List", "p/Q", "selrovo/CoreConstantPoolTest$Sample", "p/S"));
        assertEquals("p.S.list:Lp/Q;", describe(renamed, j));
        // A method type built in dst is remapped again into renamed, this time renaming a/B inside
        // the descriptor's return type.
        int type = dst.addMethodType(dst.addUtf8("(I)La/B;"));
        assertEquals("type (I)Lp/Q;", describe(renamed, dst.remap(type, renamed, Map.of("a/B", "p/Q"))));
    }

    @Test
    void renamesClassesInPlace() {
        ConstantPool cp = new ConstantPool("a.B");
        int f = cp.addFieldRef(cp.getThisIndex(), "self", "La/B;");
        int arr = cp.addClass("[La/B;");
        // replaceReferences rewrites the name in class entries, in descriptors and inside array
        // class names.
        cp.replaceReferences("a/B", "c/D");
        assertEquals("c.D.self:Lc/D;", describe(cp, f));
        assertEquals("[Lc/D;", cp.getInternalClassName(arr));
        // After the rename the this-class entry holds c.D, so adding c.D finds it instead of
        // making a new entry.
        assertEquals(cp.getThisIndex(), cp.addClass("c.D"));

        cp.remapClassNames(Map.of("c/D", "e/F"));
        assertEquals("e.F.self:Le/F;", describe(cp, f));
        assertEquals("[Le/F;", cp.getInternalClassName(arr));
        assertEquals(cp.getThisIndex(), cp.addClass("e.F"));
    }

    @Test
    void dedupeIsKindExactAndBitwise() {
        ConstantPool cp = new ConstantPool("a.B");
        int c = cp.getThisIndex();
        int nat = cp.addNameAndType("m", "()V");
        // The same class and name-and-type under three reference kinds, zero as an int and as both
        // float signs, and "0" as a Utf8 and as a String must all get distinct indices.
        List ids = List.of(cp.addMethodRef(c, nat), cp.addFieldRef(c, nat), cp.addConstantDynamic(c, nat),
            cp.addInteger(0), cp.addFloat(0f), cp.addFloat(-0f), cp.addUtf8("0"), cp.addString("0"));
        // The set is as large as the list only if no two adds shared an index.
        assertEquals(ids.size(), new HashSet(ids).size());
        // NaN finds its earlier entry even though NaN != NaN, while 0f and -0f stay apart, which
        // shows floats are matched by bit pattern.
        assertEquals(cp.addFloat(Float.NaN), cp.addFloat(Float.NaN));
        assertEquals(11, cp.getTag(cp.addConstantDynamic(c, nat)));
    }

    @Test
    void unknownTagIsAnIOException() {
        // The bytes start a pool whose entry tag the reader does not accept, and reading must fail
        // with an IOException.
        assertThrows(IOException.class, () -> read(new byte[] {0, 2, 17, 0, 1, 0, 2}, 0));
    }
}
