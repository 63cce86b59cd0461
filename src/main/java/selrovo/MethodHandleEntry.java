/*
 * A constant-pool entry holding a reference kind and the index of the referenced entry, read and
 * written as one unsigned byte followed by one unsigned short. Equality and hashing use only those
 * two values and not the entry's own index, so entries with the same kind and reference compare
 * equal wherever they sit. remap copies the entry into another pool.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class MethodHandleEntry extends ConstantEntry {
    int referenceKind;
    int referenceIndex;

    MethodHandleEntry(int referenceKind, int referenceIndex, int index) {
        super(index);
        this.referenceKind = referenceKind;
        this.referenceIndex = referenceIndex;
    }

    MethodHandleEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedByte(), in.readUnsignedShort(), index);
    }

    public int hashCode() {
        // The kind sits in the bits above the 16-bit index: kind 5 with index 12 hashes to
        // 0x5000C.
        return (referenceKind << 16) ^ referenceIndex;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && ((MethodHandleEntry) o).referenceKind == referenceKind
            && ((MethodHandleEntry) o).referenceIndex == referenceIndex;
    }

    int getTag() {
        return ConstantPool.METHOD_HANDLE_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        // The referenced entry is remapped first, so the new handle points at its index in the
        // target pool; the kind is kept.
        return target.addMethodHandle(referenceKind, source.remap(referenceIndex, target, map));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.METHOD_HANDLE_TAG);
        out.writeByte(referenceKind);
        out.writeShort(referenceIndex);
    }

    void dump(PrintWriter out) {
        out.println("MethodHandle " + referenceKind + " " + referenceIndex);
    }
}
