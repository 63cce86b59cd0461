/*
 * Constant pool entry holding one long, read or written as a tag byte followed by eight bytes.
 * Equality needs the same class and value, and the hash folds both halves through Long.hashCode.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class LongEntry extends ConstantEntry {
    long value;

    LongEntry(long value, int index) {
        super(index);
        this.value = value;
    }

    LongEntry(DataInputStream in, int index) throws IOException {
        this(in.readLong(), index);
    }

    public int hashCode() {
        return Long.hashCode(value);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((LongEntry) o).value == value;
    }

    int getTag() {
        return ConstantPool.LONG_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        // Remapping just adds the value to the target pool; the source pool and map are not
        // consulted.
        return target.addLong(value);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.LONG_TAG);
        out.writeLong(value);
    }

    void dump(PrintWriter out) {
        out.println("Long " + value);
    }
}
