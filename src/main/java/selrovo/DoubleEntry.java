/*
 * Constant pool entry for a double. Equality and hashing compare raw bit patterns, so 0.0 and -0.0
 * are different keys while two NaNs match only with identical bits. remap adds the same value to
 * the target pool, and write emits the tag byte followed by the 8 value bytes.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class DoubleEntry extends ConstantEntry {
    double value;

    DoubleEntry(double value, int index) {
        super(index);
        this.value = value;
    }

    DoubleEntry(DataInputStream in, int index) throws IOException {
        this(in.readDouble(), index);
    }

    public int hashCode() {
        return Long.hashCode(Double.doubleToRawLongBits(value));
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Double.doubleToRawLongBits(((DoubleEntry) o).value) == Double.doubleToRawLongBits(value);
    }

    int getTag() {
        return ConstantPool.DOUBLE_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addDouble(value);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.DOUBLE_TAG);
        out.writeDouble(value);
    }

    void dump(PrintWriter out) {
        out.println("Double " + value);
    }
}
