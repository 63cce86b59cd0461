/*
 * Constant pool entry holding one int, read or written as a tag byte followed by four bytes.
 * Equality and hash use only the value and the exact class, so the entry's pool index does not
 * affect them.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class IntegerEntry extends ConstantEntry {
    int value;

    IntegerEntry(int value, int index) {
        super(index);
        this.value = value;
    }

    IntegerEntry(DataInputStream in, int index) throws IOException {
        this(in.readInt(), index);
    }

    public int hashCode() {
        return value;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((IntegerEntry) o).value == value;
    }

    int getTag() {
        return ConstantPool.INTEGER_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        // Remapping adds the same value to the target pool; the source pool and map are not
        // consulted.
        return target.addInteger(value);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.INTEGER_TAG);
        out.writeInt(value);
    }

    void dump(PrintWriter out) {
        out.println("Int " + value);
    }
}
