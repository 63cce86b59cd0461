/*
 * Models a string constant-pool entry that stores only the index of its text entry. The entry is
 * built from explicit indices or read from a stream, and written back as its tag followed by that
 * index. remap copies the referenced text into another pool and returns the new index there.
 * Equality depends on Names.getMarker(): without a marker, any two string entries compare equal.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

class ConstantString extends ConstantEntry {
    int valueIndex;
    static final int STRING_TAG = 8;
    private static final String label = "".intern();

    public ConstantString(int valueIndex, int index) {
        super(index);
        this.valueIndex = valueIndex;
    }

    /**
     * @throws IOException
     */
    public ConstantString(DataInputStream in, int index) throws IOException {
        super(index);
        // Reads two bytes as an unsigned value, so the index ranges from 0 to 65535.
        valueIndex = in.readUnsignedShort();

    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return valueIndex;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object e) {
        String marker = Names.getMarker();

        boolean isString = (e instanceof ConstantString);

        // With no marker set, the type check alone decides, and index differences are ignored.
        if (marker == null) {
            return isString;
        }
        if (!isString) {
            return false;
        }
        return (valueIndex == ((ConstantString) e).valueIndex);

    }

    /**
     * @see ConstantEntry#getTag()
     */
    @Override
    public int getTag() {
        return STRING_TAG;
    }

    /**
     * @see ConstantEntry#remap(ConstantPool, ConstantPool, Map)
     */
    @Override
    public int remap(ConstantPool source, ConstantPool target, Map m) {
        // The text is looked up by index in the source pool, so the result is an index in the
        // target pool's numbering; the map argument is not consulted.
        return target.addString(source.getUtf8Value(valueIndex));
    }

    /**
     * @throws IOException
     * @see ConstantEntry#write(DataOutputStream)
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeByte(STRING_TAG);
        // writeShort keeps the low 16 bits, matching the unsigned read in the stream constructor.
        out.writeShort(valueIndex);
    }

    /**
     * @see ConstantEntry#dump(PrintWriter)
     */
    @Override
    public void dump(PrintWriter out) {
        out.print(label);
        out.println(valueIndex);
    }

}
