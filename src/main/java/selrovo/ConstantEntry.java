/*
 * Base of the constant pool entries: each knows its own pool index and its tag, how to write and
 * dump itself, and how to copy itself into another pool. The rename hooks do nothing here and
 * getString returns null unless a subclass overrides them.
 */
package selrovo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

abstract class ConstantEntry {
    int index;

    ConstantEntry(int index) {
        this.index = index;
    }

    abstract int getTag();

    abstract int remap(ConstantPool source, ConstantPool target, Map map);

    abstract void write(DataOutputStream out) throws IOException;

    abstract void dump(PrintWriter out);

    String getString(ConstantPool cp) {
        return null;
    }

    void replaceReferences(ConstantPool cp, String oldName, String newName, HashMap entryIndex) {
    }

    void remapClassNames(ConstantPool cp, Map remaps, HashMap entryIndex) {
    }
}
