/*
 * Collects one annotation's type string and its member values keyed by member name, both resolved
 * through the pool, in insertion order.
 */
package selrovo;

import java.util.LinkedHashMap;
import java.util.Map;

class ValueTable {
    String type;
    Map values = new LinkedHashMap();
    ConstantPool pool;

    ValueTable(int typeIndex, ConstantPool cp) {
        pool = cp;
        type = cp.getString(typeIndex);
    }

    void put(int nameIndex, NodeWriter value) {
        values.put(pool.getString(nameIndex), value);
    }
}
