/*
 * A constant-pool entry holding the index of a descriptor string; equality and hashing use that
 * index alone. Remapping copies the descriptor text into the target pool as a new UTF-8 entry,
 * with class names rewritten through the map, and then adds a method-type entry that points to it.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class MethodTypeEntry extends ConstantEntry {
    int descriptorIndex;

    MethodTypeEntry(int descriptorIndex, int index) {
        super(index);
        this.descriptorIndex = descriptorIndex;
    }

    MethodTypeEntry(DataInputStream in, int index) throws IOException {
        // Reads the two-byte descriptor index that follows the tag in the stream.
        this(in.readUnsignedShort(), index);
    }

    public int hashCode() {
        return descriptorIndex;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((MethodTypeEntry) o).descriptorIndex == descriptorIndex;
    }

    int getTag() {
        return ConstantPool.METHOD_TYPE_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addMethodType(target.addUtf8(
            TypeDescriptors.remapClassNames(source.getUtf8Value(descriptorIndex), map)));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.METHOD_TYPE_TAG);
        out.writeShort(descriptorIndex);
    }

    void dump(PrintWriter out) {
        out.println("MethodType " + descriptorIndex);
    }
}
