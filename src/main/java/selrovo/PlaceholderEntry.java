/*
 * A constant-pool entry with tag 0 that writes nothing and remaps to 0, so it holds an index
 * without content.
 */
package selrovo;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.util.Map;

class PlaceholderEntry extends ConstantEntry {
    PlaceholderEntry(int index) {
        super(index);
    }

    int getTag() {
        return 0;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return 0;
    }

    void write(DataOutputStream out) {
    }

    void dump(PrintWriter out) {
        out.println();
    }
}
