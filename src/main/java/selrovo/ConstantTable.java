/*
 * Growable list of entries addressed by position; entryAt returns null past the end instead of
 * throwing, though a negative index still throws.
 */
package selrovo;

import java.util.ArrayList;

class ConstantTable {
    ArrayList entries;

    ConstantTable() {
        entries = new ArrayList();
    }

    ConstantTable(int capacity) {
        entries = new ArrayList(capacity);
    }

    void addEntry(ConstantEntry entry) {
        entries.add(entry);
    }

    ConstantEntry entryAt(int i) {
        return (i < entries.size()) ? (ConstantEntry) entries.get(i) : null;
    }
}
