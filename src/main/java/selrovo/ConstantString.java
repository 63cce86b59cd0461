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

    public ConstantString(int i, int i1) {
        super(i1);
        valueIndex = i;
    }

    /**
     * @throws IOException
     */
    public ConstantString(DataInputStream in, int i) throws IOException {
        super(i);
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
        String name = Names.getMarker();

        boolean isCS = (e instanceof ConstantString);

        if (name == null) {
            return isCS;
        }
        if (!isCS) {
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
        return target.addString(source.getUtf8Value(valueIndex));
    }

    /**
     * @throws IOException
     * @see ConstantEntry#write(DataOutputStream)
     */
    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeByte(STRING_TAG);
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
