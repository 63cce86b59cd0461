/*
 * Constant pool entry pairing a bootstrap index with a name-and-type index, read and written as a
 * tag followed by two 16-bit values. Equality needs the same class and both indices.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class InvokeDynamicEntry extends ConstantEntry {
    int bootstrapIndex;
    int nameAndTypeIndex;

    InvokeDynamicEntry(int bootstrapIndex, int nameAndTypeIndex, int index) {
        super(index);
        this.bootstrapIndex = bootstrapIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    InvokeDynamicEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), index);
    }

    public int hashCode() {
        // Bootstrap index in the upper 16 bits XOR name-and-type, so 1 and 2 give 0x10002.
        return (bootstrapIndex << 16) ^ nameAndTypeIndex;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && ((InvokeDynamicEntry) o).bootstrapIndex == bootstrapIndex
            && ((InvokeDynamicEntry) o).nameAndTypeIndex == nameAndTypeIndex;
    }

    int getTag() {
        return ConstantPool.INVOKE_DYNAMIC_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        // Only the name-and-type index is translated through the source pool into the target; the
        // bootstrap index is reused as it is.
        return target.addInvokeDynamic(bootstrapIndex, source.remap(nameAndTypeIndex, target, map));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.INVOKE_DYNAMIC_TAG);
        out.writeShort(bootstrapIndex);
        out.writeShort(nameAndTypeIndex);
    }

    void dump(PrintWriter out) {
        out.println("InvokeDynamic " + bootstrapIndex + " " + nameAndTypeIndex);
    }
}
