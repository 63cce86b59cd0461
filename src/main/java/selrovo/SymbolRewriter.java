/*
 * Rewrites class-name constant indices in place inside the bytecode array. For annotation types,
 * enum types and class values, it looks up the name, remaps it through the name map and, only when
 * the name changes, adds the new name to the pool and overwrites the two-byte index.
 */
package selrovo;

import java.util.Map;

class SymbolRewriter extends BytecodeReader {
    ConstantPool symbols;
    Map names;

    SymbolRewriter(byte[] bytecode, ConstantPool pool, Map nameMap) {
        super(bytecode);
        symbols = pool;
        names = nameMap;
    }

    // the type index sits four bytes before the given position
    @Override
    int visitAnnotation(int pos, int typeIndex, int numPairs) throws Exception {
        checkName(pos - 4, typeIndex);
        return super.visitAnnotation(pos, typeIndex, numPairs);
    }

    @Override
    void visitEnumValue(int tagPos, int typeIndex, int constNameIndex) throws Exception {
        // For enum and class values the type index comes right after the one-byte tag, so it
        // starts at tagPos plus one.
        checkName(tagPos + 1, typeIndex);
        super.visitEnumValue(tagPos, typeIndex, constNameIndex);
    }

    @Override
    void visitClassValue(int tagPos, int classIndex) throws Exception {
        checkName(tagPos + 1, classIndex);
        super.visitClassValue(tagPos, classIndex);
    }

    // Rewrites the index at pos only when the mapped name differs
    private void checkName(int pos, int index) {
        String clazz = symbols.getString(index);
        String remapped = TypeDescriptors.remapClassNames(clazz, names);
        if (clazz.equals(remapped)) {
            return;
        }
        int nameIndex = symbols.putString(remapped);
        // The new pool index replaces the old one as two bytes at pos in data, so later readers of
        // the array see the remapped name.
        ByteUtil.writeShort(nameIndex, data, pos);
    }

}
