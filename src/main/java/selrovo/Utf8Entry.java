/*
 * Holds one UTF-8 pool string, read and written with DataInput's modified UTF-8 after its tag
 * byte, and copied to another pool through addUtf8. Equality and hash depend only on the text, so
 * an entry can act as its own key in the entry index. Renames pass the text through
 * TypeDescriptors and update that index.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

class Utf8Entry extends ConstantEntry {
    String value;

    Utf8Entry(String value, int index) {
        super(index);
        this.value = value;
    }

    Utf8Entry(DataInputStream in, int index) throws IOException {
        this(in.readUTF(), index);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Utf8Entry) o).value.equals(value);
    }

    int getTag() {
        return ConstantPool.UTF8_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addUtf8(value);
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.UTF8_TAG);
        out.writeUTF(value);
    }

    void dump(PrintWriter out) {
        out.println("Utf8 " + value);
    }

    String getString(ConstantPool cp) {
        return value;
    }

    void replaceReferences(ConstantPool cp, String oldName, String newName, HashMap entryIndex) {
        setValue(TypeDescriptors.replaceClassReference(value, oldName, newName), entryIndex);
    }

    void remapClassNames(ConstantPool cp, Map remaps, HashMap entryIndex) {
        setValue(TypeDescriptors.remapClassNames(value, remaps), entryIndex);
    }

    /**
     * The entry leaves the index under its old hash and is re-added after the change, because a
     * HashMap cannot find a key whose hash moved while stored; an unchanged string skips both
     * steps.
     */
    private void setValue(String newValue, HashMap entryIndex) {
        if (newValue.equals(value))
            return;
        if (entryIndex != null)
            entryIndex.remove(this);
        value = newValue;
        if (entryIndex != null)
            entryIndex.put(this, this);
    }
}
