/*
 * Constant pool entry for a class reference that holds only the index of its name string. Equality
 * and hashing use that index, so two entries pointing at the same Utf8 entry are one key in a
 * pool's entryIndex map. For that reason rename takes the entry out of that map before changing
 * nameIndex and puts it back afterward. remap copies the entry into another pool while applying a
 * class-name map.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

class ClassEntry extends ConstantEntry {
    int nameIndex;

    ClassEntry(int nameIndex, int index) {
        super(index);
        this.nameIndex = nameIndex;
    }

    ClassEntry(DataInputStream in, int index) throws IOException {
        this(in.readUnsignedShort(), index);
    }

    public int hashCode() {
        return nameIndex;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((ClassEntry) o).nameIndex == nameIndex;
    }

    int getTag() {
        return ConstantPool.CLASS_TAG;
    }

    // arrays keep their descriptor, which the Utf8 entries rename themselves
    static String mapName(String name, Map map) {
        String mapped = (map == null || name.charAt(0) == '[') ? null : (String) map.get(name);
        // A name with no mapping comes back as the very same String instance, which the != test in
        // remapClassNames depends on.
        return (mapped == null) ? name : mapped;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        String name = source.getUtf8Value(nameIndex);
        // An array descriptor such as "[Ljava/lang/String;" is rewritten element by element
        // through TypeDescriptors instead of being looked up whole.
        if (name.charAt(0) == '[')
            name = TypeDescriptors.remapClassNames(name, map);
        return target.addClass(mapName(name, map));
    }

    void write(DataOutputStream out) throws IOException {
        out.writeByte(ConstantPool.CLASS_TAG);
        out.writeShort(nameIndex);
    }

    void dump(PrintWriter out) {
        out.println("Class " + nameIndex);
    }

    void replaceReferences(ConstantPool cp, String oldName, String newName, HashMap entryIndex) {
        if (cp.getUtf8Value(nameIndex).equals(oldName))
            rename(cp, newName);
    }

    void remapClassNames(ConstantPool cp, Map remaps, HashMap entryIndex) {
        String name = cp.getUtf8Value(nameIndex);
        String mapped = mapName(name, remaps);
        // A reference comparison is enough: mapName returns the original instance when nothing
        // maps, so only a real rename adds a Utf8 entry.
        if (mapped != name)
            rename(cp, mapped);
    }

    private void rename(ConstantPool cp, String newName) {
        int n = cp.addUtf8(newName);
        HashMap entryIndex = cp.entryIndex;
        // The hash changes with nameIndex, so the entry is removed under its old hash and
        // reinserted under the new one; otherwise later lookups in the map would miss it.
        if (entryIndex != null)
            entryIndex.remove(this);
        nameIndex = n;
        if (entryIndex != null)
            entryIndex.put(this, this);
    }
}
