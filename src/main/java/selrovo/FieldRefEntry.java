package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class FieldRefEntry extends ConstantEntry {
    int classIndex;
    int nameAndTypeIndex;

    FieldRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(index);
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    FieldRefEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), in.readUnsignedShort(), index);
    }

    public int hashCode() {
        return (classIndex << 16) ^ nameAndTypeIndex;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
            && ((FieldRefEntry) o).classIndex == classIndex
            && ((FieldRefEntry) o).nameAndTypeIndex == nameAndTypeIndex;
    }

    int getTag() {
        return ConstantPool.FIELD_REF_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addFieldRef(source.remap(classIndex, target, map), source.remap(nameAndTypeIndex, target, map));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.FIELD_REF_TAG);
        out.writeShort(classIndex);
        out.writeShort(nameAndTypeIndex);
    }

    void dump(PrintWriter out) {
        out.println("Fieldref " + classIndex + " " + nameAndTypeIndex);
    }
}
