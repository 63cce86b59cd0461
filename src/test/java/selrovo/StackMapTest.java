/*
 * Checks StackMapGenerator against javac, using the methods of Sample as read from its compiled
 * class file. For each method, the generated frames must sit at the same code offsets as javac's
 * StackMapTable. The class rewritten with the generated tables must then load and return the right
 * results. Sample's methods cover branches, a loop, an exception handler, long and double locals,
 * ternaries on the operand stack, locals sharing slots, merged reference types and nulls. straight
 * and none check the no-frame cases, as does jsr code later on. generateAttribute is checked
 * separately through its absolute-offset layout.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class StackMapTest {
    /**
     * Sample is abstract, so none() has no Code attribute. The two-argument constructor branches
     * before its this(...) call.
     */
    public abstract static class Sample {
        final int f;

        Sample(int x, boolean c) {
            this(c ? x : -x);
        }

        Sample(int x) {
            f = x;
        }

        public static int sign(int a) {
            if (a > 0)
                return 1;
            else
                return -1;
        }

        public static int sum(int n) {
            int s = 0;
            for (int i = 0; i < n; i++)
                s += i;
            return s;
        }

        public static int parse(String s) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        public static double mix(long a, double b, boolean c) {
            long x = a;
            double y = b;
            if (c)
                x += 2;
            else
                y *= 2;
            return x + y;
        }

        public static String pick(boolean c) {
            return new StringBuilder(c ? "a" : "b").append('!').toString();
        }

        public static int reuse(boolean c) {
            int r;
            if (c) {
                int a = 3;
                r = a * 2;
            } else {
                String s = "xy";
                r = s.length();
            }
            return r;
        }

        public static int many(int n) {
            int a = n, b = a + 1, c = b + 1, d = c + 1;
            if (n > 0)
                a = d;
            return a + b + c + d;
        }

        public static int number(boolean c) {
            Number n = c ? (Number)Integer.valueOf(7) : (Number)Long.valueOf(8);
            return n.intValue();
        }

        public static Number element(boolean c, boolean d) {
            Number[] x = c ? new Integer[] { 1 } : new Long[] { 2L };
            Number o = x[0];
            if (d)
                o = null;
            return o;
        }

        public static String nullable(boolean c, boolean d) {
            String[] x = { "ab" };
            if (c)
                x = null;
            String o = x[0];
            if (d)
                o = null;
            return o;
        }

        public static int straight(int n) {
            return n + 1;
        }

        abstract int none();
    }

    private final ClassData data = new ClassData(getClass().getClassLoader());

    /**
     * Each call parses a fresh ClassDefinition, so edits one test makes to methods or bytecode
     * never reach another.
     */
    private static ClassDefinition read() throws IOException {
        return new ClassDefinition(new DataInputStream(
                StackMapTest.class.getResourceAsStream("/selrovo/StackMapTest$Sample.class")));
    }

    /**
     * Returns the first method with that name, so for "<init>" it is whichever constructor comes
     * first in the class file.
     */
    private static MemberDescriptor method(ClassDefinition def, String name) {
        for (Object m : def.getMethods())
            if (((MemberDescriptor)m).getName().equals(name))
                return (MemberDescriptor)m;
        throw new AssertionError(name);
    }

    /**
     * The StackMapTable that javac wrote inside the method's Code attribute, or null if javac
     * wrote none.
     */
    private static Attribute javacMap(MemberDescriptor m) {
        for (Object a : m.getCodeAttribute().getAttributes())
            if (((Attribute)a).getName().equals("StackMapTable"))
                return (Attribute)a;
        return null;
    }

    // The code offsets of a StackMapTable, or of the absolute form when 'absolute'.
    private static List offsets(byte[] bytes, boolean absolute) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        List result = new ArrayList();
        // Starting at -1 makes the first frame's offset equal its delta, while each later frame
        // sits at the previous offset + delta + 1. For example, deltas 5 then 3 give offsets 5 and
        // 9.
        int offset = -1;
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            // In the absolute form, each entry is an explicit u2 offset followed by a counted
            // locals list and a counted stack list.
            if (absolute) {
                result.add(in.readUnsignedShort());
                types(in, in.readUnsignedShort());
                types(in, in.readUnsignedShort());
                continue;
            }
            int form = in.readUnsignedByte();
            // Frame types below 128 hold the delta in their low six bits, so type 70 means delta 6
            // plus one stack item. Higher types carry a separate u2 delta.
            int delta = form < 128 ? form % 64 : in.readUnsignedShort();
            // Type 247 carries one stack item, types 252-254 append 1 to 3 locals, and 255 carries
            // full locals and stack lists. The other types carry no type entries.
            if (form >= 64 && form < 128 || form == 247)
                types(in, 1);
            else if (form > 251 && form < 255)
                types(in, form - 251);
            else if (form == 255) {
                types(in, in.readUnsignedShort());
                types(in, in.readUnsignedShort());
            }
            offset += delta + 1;
            result.add(offset);
        }
        return result;
    }

    /**
     * Skips verification type entries: tags 7 and above carry a u2 operand after the tag byte, and
     * lower tags are the tag byte alone.
     */
    private static void types(DataInputStream in, int count) throws IOException {
        for (int i = 0; i < count; i++)
            if (in.readUnsignedByte() >= 7)
                in.readUnsignedShort();
    }

    /**
     * javacMap(m).getData() is called on each of these without a null check, so every name listed
     * must have a javac StackMapTable.
     */
    private static final String[] NAMES = {
        "<init>", "sign", "sum", "parse", "mix", "pick", "reuse", "many", "number" };

    @Test
    void generatedFramesSitAtJavacOffsetsAndTheRewrittenClassVerifies() throws Exception {
        ClassDefinition def = read();
        for (Object o : def.getMethods()) {
            MemberDescriptor m = (MemberDescriptor)o;
            if (m.getCodeAttribute() == null)
                continue;
            Attribute javac = javacMap(m);
            StackMapAttribute map = StackMapGenerator.generate(data, m);
            // For a method that has no javac table, such as straight, generate must still return
            // an attribute, and its entry list must be empty.
            assertEquals(javac == null ? List.of() : offsets(javac.getData(), false),
                    offsets(map.getData(), false), m.getName() + m.getDescriptor());
            // Swapping javac's table for the generated one means defineClass verifies the class
            // against the generated frames.
            m.getCodeAttribute().getAttributes().remove(javac);
            m.getCodeAttribute().getAttributes().add(map);
        }
        byte[] bytes = def.toByteArray();
        // The loader has a null parent and passes a null name, so defineClass takes the name from
        // the bytes and defines a second copy of Sample beside the already loaded one. The
        // anonymous subclass exists only to reach the protected defineClass.
        Class c = new ClassLoader(null) {
            Class define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define();
        // Each call runs code that depends on the generated frames. For example, sum(5) is
        // 0+1+2+3+4 = 10, mix(1, 2.0, true) is 3 + 2.0 = 5.0, and many(0) is 0+1+2+3 = 6.
        assertEquals(1, c.getMethod("sign", int.class).invoke(null, 4));
        assertEquals(10, c.getMethod("sum", int.class).invoke(null, 5));
        assertEquals(-1, c.getMethod("parse", String.class).invoke(null, "x"));
        assertEquals(5.0, c.getMethod("mix", long.class, double.class, boolean.class).invoke(null, 1L, 2.0, true));
        assertEquals("b!", c.getMethod("pick", boolean.class).invoke(null, false));
        assertEquals(2, c.getMethod("reuse", boolean.class).invoke(null, false));
        assertEquals(6, c.getMethod("many", int.class).invoke(null, 0));
        assertEquals(8, c.getMethod("number", boolean.class).invoke(null, false));
        assertEquals(1, c.getMethod("element", boolean.class, boolean.class).invoke(null, true, false));
        assertEquals("ab", c.getMethod("nullable", boolean.class, boolean.class).invoke(null, false, false));
    }

    @Test
    void generateAttributeGivesAbsoluteOffsetsAndNullWithoutFrames() throws Exception {
        ClassDefinition def = read();
        for (String name : NAMES) {
            MemberDescriptor m = method(def, name);
            AttributeData map = StackMapGenerator.generateAttribute(data, m);
            // generateAttribute writes the absolute layout, yet it must list the same offsets that
            // javac's relative table encodes.
            assertEquals(offsets(javacMap(m).getData(), false), offsets(map.getData(), true), name);
        }
        // generateAttribute returns null for straight, which has no frames. Both generators return
        // null for none, which has no code.
        assertNull(StackMapGenerator.generateAttribute(data, method(def, "straight")));
        assertNull(StackMapGenerator.generate(data, method(def, "none")));
        assertNull(StackMapGenerator.generateAttribute(data, method(def, "none")));
    }

    @Test
    void jsrCodeGivesNoFrames() throws Exception {
        MemberDescriptor m = method(read(), "sign");
        // Opcode 168 is jsr. Putting it at the start of sign makes both generators give up and
        // return null.
        m.getCodeAttribute().getBytecode()[0] = (byte)168;
        assertNull(StackMapGenerator.generate(data, m));
        assertNull(StackMapGenerator.generateAttribute(data, m));
    }
}
