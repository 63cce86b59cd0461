/*
 * Constant pool entry for a float. hashCode and equals use the raw 32-bit pattern, so 0.0f and
 * -0.0f are different keys and NaNs match only with identical bits. remap adds the value to the
 * target pool again, and write emits the tag byte followed by the 4 value bytes.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class FloatEntry extends ConstantEntry {
    float value;

    FloatEntry(float value, int index) {
        super(index);
        this.value = value;
    }

    FloatEntry(DataInputStream in, int index) throws IOException {
        this(in.readFloat(), index);
    }

    public int hashCode() {
        return Float.floatToRawIntBits(value);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Float.floatToRawIntBits(((FloatEntry) o).value) == Float.floatToRawIntBits(value);
    }

    int getTag() {
        return ConstantPool.FLOAT_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addFloat(value);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.FLOAT_TAG);
        out.writeFloat(value);
    }

    void dump(PrintWriter out) {
        out.println("Float " + value);
    }
}
