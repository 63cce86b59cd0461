/*
 * Abstract base for constant pool entries pairing a class index with a name-and-type index.
 * Subclasses supply the tag, which write emits before the two 16-bit indices and dump uses to
 * choose its label. Equality requires the same concrete class and both indices equal.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

abstract class InterfaceMethodRefEntry extends ConstantEntry {
    int classIndex;
    int nameAndTypeIndex;

    InterfaceMethodRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(index);
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    InterfaceMethodRefEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), index);
    }

    public int hashCode() {
        // Class index in the high half XOR the other, so 3 and 7 give 0x30007.
        return (classIndex << 16) ^ nameAndTypeIndex;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && ((InterfaceMethodRefEntry) o).classIndex == classIndex
            && ((InterfaceMethodRefEntry) o).nameAndTypeIndex == nameAndTypeIndex;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(getTag());
        out.writeShort(classIndex);
        out.writeShort(nameAndTypeIndex);
    }

    void dump(PrintWriter out) {
        String label = getTag() == ConstantPool.METHOD_REF_TAG ? "Methodref "
            : getTag() == ConstantPool.FIELD_REF_TAG ? "Fieldref " : "InterfaceMethodref ";
        out.println(label + classIndex + " " + nameAndTypeIndex);
    }
}
