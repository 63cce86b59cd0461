/*
 * Checks that attributes read from a sample class file write back byte for byte, then that copy,
 * find and remove behave on the list holding Code; a second test builds one attribute by hand.
 */
package selrovo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class CoreAttributeTest {
    /**
     * Reads n attributes, writes them straight back after the count, and records the list so later
     * checks can search it.
     */
    static void attributes(ConstantPool cp, DataInputStream in, DataOutputStream out, List all) throws IOException {
        int n = in.readUnsignedShort();
        out.writeShort(n);
        ArrayList list = new ArrayList();
        while (n-- > 0)
            list.add(Attribute.readAttribute(cp, in));
        Attribute.writeAttributes(list, out);
        all.add(list);
    }

    static void copyShorts(DataInputStream in, DataOutputStream out, int n) throws IOException {
        while (n-- > 0)
            out.writeShort(in.readUnsignedShort());
    }

    @Test
    void readsWritesCopiesFindsAndRemovesAttributes() throws IOException {
        byte[] b = CoreConstantPoolTest.sampleBytes();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        // Copies the 8 bytes of magic and version.
        out.writeLong(in.readLong());
        ConstantPool cp = new ConstantPool(in);
        cp.write(out);
        copyShorts(in, out, 3);
        int interfaces = in.readUnsignedShort();
        out.writeShort(interfaces);
        copyShorts(in, out, interfaces);
        List all = new ArrayList();
        for (int k = 0; k < 2; k++) {
            int members = in.readUnsignedShort();
            out.writeShort(members);
            while (members-- > 0) {
                // Each field or method: access flags, name and descriptor, then its attributes.
                copyShorts(in, out, 3);
                attributes(cp, in, out, all);
            }
        }
        attributes(cp, in, out, all);
        assertArrayEquals(b, bo.toByteArray());

        ArrayList code = null;
        // Keeps the last list that holds a Code attribute, so the sample needs at least one method
        // with code.
        for (Object l : all)
            if (Attribute.findAttribute((ArrayList) l, "Code") != null)
                code = (ArrayList) l;
        Attribute a = Attribute.findAttribute(code, "Code");
        ConstantPool other = new ConstantPool("x.Y");
        ArrayList copy = Attribute.copyAttributes(code, other);
        Attribute c = Attribute.findAttribute(copy, "Code");
        assertSame(other, c.getConstantPool());
        assertArrayEquals(a.getData(), c.getData());
        assertEquals(Attribute.totalSize(code), Attribute.totalSize(copy));

        assertSame(a, Attribute.removeAttribute(code, "Code"));
        assertNull(Attribute.findAttribute(code, "Code"));
        // Removing from the original leaves the copy one entry longer, so copyAttributes built a
        // separate list.
        assertEquals(copy.size() - 1, code.size());
    }

    @Test
    void readsOneAttributeAndRejectsNegativeLength() throws IOException {
        ConstantPool cp = new ConstantPool("a.B");
        int name = cp.getIndex("Custom");
        // Bytes are the u2 name index, the u4 length 2 and two data bytes, so getSize is 2 + 4 + 2
        // = 8; the index fits the low byte only while below 256.
        Attribute a = Attribute.readAttribute(cp, new DataInputStream(new ByteArrayInputStream(
            new byte[] {0, (byte) name, 0, 0, 0, 2, 7, 9})));
        assertEquals("Custom", a.getName());
        assertArrayEquals(new byte[] {7, 9}, a.getData());
        assertEquals(8, a.getSize());
        // A length field of 0xFF000000 reads as a negative int and is rejected with IOException.
        assertThrows(IOException.class, () -> Attribute.readAttribute(cp, new DataInputStream(
            new ByteArrayInputStream(new byte[] {0, (byte) name, -1, 0, 0, 0}))));
    }
}
