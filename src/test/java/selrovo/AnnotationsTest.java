/*
 * Reads annotation attributes out of the compiled nested classes below and checks each reader and
 * rewriter against them. load walks the class file by hand and keeps only
 * RuntimeVisible*Annotations and AnnotationDefault attributes in attrs. SignatureWriter turns
 * attribute bytes into ValueTable, NodeWriter and MultiArrayNode trees, which show flattens to
 * text. The rewriting tests compare that text with RENAMED, so a change to a renaming rule or to
 * show's format must update RENAMED as well.
 */
package selrovo;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.CLASS;
import static java.lang.annotation.RetentionPolicy.RUNTIME;
import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class AnnotationsTest {
    /**
     * Big.str holds this as a plain string; RENAMED keeps it as LInner; rather than Lr/In;, so
     * string constants are not renamed even when they look like a descriptor.
     */
    static final String INNER = "Lselrovo/AnnotationsTest$Inner;";

    @Retention(RUNTIME) @interface Big {
        boolean z(); byte b(); short s(); char c(); int i(); long j(); float f(); double d(); String str();
        RetentionPolicy en(); Class<?> cls(); Class<?> prim(); Inner nested(); int[] ints(); Inner[] nestedArr();
    }

    @Retention(RUNTIME) @interface Inner {
        String value();
        /**
         * Only members with a default get an AnnotationDefault attribute, so Inner yields keys for
         * n, enums and classes but none for value.
         */
        int n() default 3;
        ElementType[] enums() default {FIELD, METHOD};
        Class<?>[] classes() default {Sample.class, Object[].class};
    }

    @Retention(RUNTIME) @interface P { Class<?> value(); }

    /**
     * Uses each class-file element_value kind: the nine constant kinds, an enum, two class
     * literals (void stored as V), a nested annotation, and arrays of ints and of annotations.
     */
    @Big(z = true, b = 1, s = 2, c = 'x', i = 42, j = 1L << 40, f = 1.5f, d = 2.25, str = INNER, en = CLASS,
         cls = Sample.class, prim = void.class, nested = @Inner("in"), ints = {1, 2, 3},
         nestedArr = {@Inner(value = "a", n = 1), @Inner("b")})
    @Deprecated
    static class Sample {
        @Inner("field") int fld;

        // Parameter b carries no annotation, which gives the empty [] entry in the
        // parameter-annotation results.
        void m(@P(Sample.class) int a, int b, @P(String.class) @Inner("p") Sample c) {
        }
    }

    /**
     * Renames two nested classes and two platform types; Big, P, ElementType and Object are
     * absent, so they keep their names in RENAMED.
     */
    static final Map MAP = Map.of("selrovo/AnnotationsTest$Sample", "r/S2", "selrovo/AnnotationsTest$Inner", "r/In",
            "java/lang/annotation/RetentionPolicy", "x/RP", "java/lang/String", "x/Str");

    /**
     * Expected show output after renaming, keyed like attrs; j prints as 1L << 40 = 1099511627776
     * and enum constants as type.name.
     */
    static final Map<String, String> RENAMED = Map.of(
            "Sample/RuntimeVisibleAnnotations", "[@LBig;{z=true, b=1, s=2, c=x, i=42, j=1099511627776, f=1.5, d=2.25, "
                    + "str=LInner;, en=Lx/RP;.CLASS, cls=Lr/S2;, prim=V, nested=@Lr/In;{value=in}, ints=[1, 2, 3], "
                    + "nestedArr=[@Lr/In;{value=a, n=1}, @Lr/In;{value=b}]}, @Ljava/lang/Deprecated;{}]",
            "Samplefld/RuntimeVisibleAnnotations", "[@Lr/In;{value=field}]",
            "Samplem/RuntimeVisibleParameterAnnotations", "[[@LP;{value=Lr/S2;}], [], [@LP;{value=Lx/Str;}, @Lr/In;{value=p}]]",
            "Inner/RuntimeVisibleAnnotations", "[@Ljava/lang/annotation/Retention;{value=Lx/RP;.RUNTIME}]",
            "Innern/AnnotationDefault", "3",
            "Innerenums/AnnotationDefault", "[Ljava/lang/annotation/ElementType;.FIELD, Ljava/lang/annotation/ElementType;.METHOD]",
            "Innerclasses/AnnotationDefault", "[Lr/S2;, [Ljava/lang/Object;]");

    ConstantPool cp;
    Map<String, Attribute> attrs = new LinkedHashMap<>();

    /**
     * Follows the class-file order: 8 bytes of magic and version, the pool, 6 bytes of access,
     * this and super, the interface list, fields, methods, then the class's own attributes.
     */
    void load(String cls) throws IOException {
        attrs.clear();
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/selrovo/AnnotationsTest$" + cls + ".class"));
        in.skipBytes(8);
        cp = new ConstantPool(in);
        in.skipBytes(6);
        in.skipBytes(2 * in.readUnsignedShort());
        for (int k = 0; k < 2; k++) {
            for (int n = in.readUnsignedShort(); n > 0; n--) {
                // Skips access flags, reads the name index and skips the descriptor; keys join
                // class and member name with no separator, as in Samplefld.
                in.skipBytes(2);
                String name = cp.getString(in.readUnsignedShort());
                in.skipBytes(2);
                readAttributes(in, cls + name);
            }
        }
        readAttributes(in, cls);
    }

    void readAttributes(DataInputStream in, String member) throws IOException {
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            Attribute a = Attribute.readAttribute(cp, in);
            // Every attribute is still read in full so the stream stays aligned for the next one;
            // only the annotation kinds are kept.
            if (a.getName().matches("RuntimeVisible.*Annotations|AnnotationDefault"))
                attrs.put(member + "/" + a.getName(), a);
        }
    }

    static boolean params(String key) {
        return key.endsWith("ParameterAnnotations");
    }

    /**
     * Picks the entry point by attribute: the parameter form, a plain annotation list, or one
     * element_value at offset 0 for AnnotationDefault.
     */
    static void read(BytecodeReader r, String key) throws Exception {
        if (params(key)) r.readParameterAnnotations();
        else if (key.endsWith("Annotations")) r.readAnnotations();
        else r.readElementValue(0);
    }

    static Object parse(byte[] info, ConstantPool cp, String key) throws Exception {
        SignatureWriter w = new SignatureWriter(info, cp);
        return params(key) ? w.getFieldTable() : key.endsWith("Annotations") ? w.getMethodTable() : w.getRoot();
    }

    static String show(Object o) {
        if (o instanceof ValueTable)
            return "@" + show(((ValueTable) o).type) + show(((ValueTable) o).values);
        if (o instanceof MultiArrayNode)
            return ((MultiArrayNode) o).type + "." + ((MultiArrayNode) o).value;
        if (o instanceof NodeWriter)
            return show(((NodeWriter) o).value);
        if (o instanceof Object[])
            return show(Arrays.asList((Object[]) o));
        if (o instanceof List)
            return ((List<?>) o).stream().map(AnnotationsTest::show).collect(Collectors.joining(", ", "[", "]"));
        if (o instanceof Map)
            return ((Map<?, ?>) o).entrySet().stream().map(e -> e.getKey() + "=" + show(e.getValue()))
                    .collect(Collectors.joining(", ", "{", "}"));
        return String.valueOf(o).replace("selrovo/AnnotationsTest$", "");
    }

    @Test
    void parseGivesEachMemberValue() throws Exception {
        load("Sample");
        ValueTable big = new SignatureWriter(attrs.get("Sample/RuntimeVisibleAnnotations").data, cp).getMethodTable()[0];
        // Each primitive member comes back as its own boxed type; equals would fail if, say, b
        // came back as Integer 1 instead of Byte 1.
        assertEquals(List.of(true, (byte) 1, (short) 2, 'x', 42, 1L << 40, 1.5f, 2.25, INNER),
                Stream.of("z", "b", "s", "c", "i", "j", "f", "d", "str")
                        .map(k -> ((NodeWriter) big.values.get(k)).value).collect(Collectors.toList()));
        assertEquals("@LBig;{z=true, b=1, s=2, c=x, i=42, j=1099511627776, f=1.5, d=2.25, str=LInner;, "
                + "en=Ljava/lang/annotation/RetentionPolicy;.CLASS, cls=LSample;, prim=V, nested=@LInner;{value=in}, "
                + "ints=[1, 2, 3], nestedArr=[@LInner;{value=a, n=1}, @LInner;{value=b}]}", show(big));
        assertEquals("[[@LP;{value=LSample;}], [], [@LP;{value=Ljava/lang/String;}, @LInner;{value=p}]]",
                show(new SignatureWriter(attrs.get("Samplem/RuntimeVisibleParameterAnnotations").data, cp).getFieldTable()));
        load("Inner");
        assertEquals("[LSample;, [Ljava/lang/Object;]",
                show(new SignatureWriter(attrs.get("Innerclasses/AnnotationDefault").data, cp).getRoot()));
    }

    @Test
    void copyIntoAnotherPoolRenamesClasses() throws Exception {
        for (String cls : List.of("Sample", "Inner")) {
            load(cls);
            for (String key : attrs.keySet()) {
                byte[] info = attrs.get(key).data;
                ConstantPool dst = new ConstantPool("r/S2");
                // A fresh target pool per attribute keeps counts comparable: CachedRewriter then
                // runs over the same dst and must give identical bytes without adding entries, so
                // it reuses what the first pass added.
                BytecodeRewriter br = new BytecodeRewriter(info, cp, dst, MAP);
                read(br, key);
                byte[] out = br.toByteArray();
                int count = dst.getCount();
                BytecodeRewriter cr = new CachedRewriter(info, cp, dst, MAP);
                read(cr, key);
                assertArrayEquals(out, cr.toByteArray(), key);
                assertEquals(count, dst.getCount(), key);
                // Every pool reference in these attributes is a fixed two-byte index, so renaming
                // changes pool entries but never the attribute's length.
                assertEquals(info.length, out.length, key);
                assertEquals(RENAMED.get(key), show(parse(out, dst, key)), key);
            }
        }
    }

    @Test
    void renameInPlaceGivesSameBytesBothWays() throws Exception {
        for (String cls : List.of("Sample", "Inner")) {
            load(cls);
            for (String key : attrs.keySet()) {
                byte[] info = attrs.get(key).data;
                // other is cloned before any rewriting, so IndexedRewriter starts from the same
                // original bytes that SymbolRewriter receives.
                byte[] other = info.clone();
                read(new SymbolRewriter(info, cp, MAP), key);
                read(new IndexedRewriter(other, cp, MAP), key);
                assertArrayEquals(info, other, key);
                // Reading back through cp itself gives the renamed names, so the in-place result
                // is reachable through the source pool.
                assertEquals(RENAMED.get(key), show(parse(info, cp, key)), key);
            }
        }
    }

    @Test
    void indexedWalkEndsAtTheEnd() throws Exception {
        for (String cls : List.of("Sample", "Inner")) {
            load(cls);
            for (String key : attrs.keySet()) {
                byte[] info = attrs.get(key).data;
                IndexedReader r = new IndexedReader(info);
                // Parameter attributes start with a one-byte parameter count, so the walk begins
                // at offset 1 and feeds each annotation list's end into the next; the other forms
                // return their end offset directly.
                int end = 1;
                if (params(key))
                    for (int n = info[0]; n > 0; n--) end = r.readAnnotationList(end);
                else
                    end = key.endsWith("Annotations") ? r.readAnnotations() : r.readElementValue(0);
                assertEquals(info.length, end, key);
            }
        }
    }

    @Test
    void unknownValueTagFails() throws Exception {
        load("Sample");
        // 'x' is not an element_value tag in the class-file format, so parsing {'x', 0, 1} must
        // throw exactly RuntimeException, not a subclass.
        assertThrowsExactly(RuntimeException.class, () -> new SignatureWriter(new byte[] {'x', 0, 1}, cp).getRoot());
    }
}
