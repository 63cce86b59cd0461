/*
 * A constant-pool entry pairing the index of a member name with the index of its descriptor, read
 * and written as two unsigned shorts after the tag. Equality and hashing use both indexes. remap
 * keeps the name text unchanged, rewrites class names inside the descriptor through the map, and
 * adds both texts to the target pool.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class NameAndTypeEntry extends ConstantEntry {
    int nameIndex;
    int descriptorIndex;

    NameAndTypeEntry(int nameIndex, int descriptorIndex, int index) {
        super(index);
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    NameAndTypeEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), index);
    }

    public int hashCode() {
        // The name index goes in the high bits and the descriptor index in the low bits: name 3
        // with descriptor 4 gives 0x30004.
        return (nameIndex << 16) ^ descriptorIndex;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && ((NameAndTypeEntry) o).nameIndex == nameIndex
            && ((NameAndTypeEntry) o).descriptorIndex == descriptorIndex;
    }

    int getTag() {
        return ConstantPool.NAME_AND_TYPE_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addNameAndType(source.getUtf8Value(nameIndex),
                                     TypeDescriptors.remapClassNames(source.getUtf8Value(descriptorIndex), map));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.NAME_AND_TYPE_TAG);
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
    }

    void dump(PrintWriter out) {
        out.println("NameAndType " + nameIndex + " " + descriptorIndex);
    }
}
