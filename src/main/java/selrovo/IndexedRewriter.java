/*
 * Symbol rewriter whose annotation lists go through an index table over the bytecode: each
 * annotation is read at the offset located from its key byte and then resolved, before its names
 * are checked.
 */
package selrovo;

import java.util.Map;

class IndexedRewriter extends SymbolRewriter {
    IndexTable indexer;

    IndexedRewriter(byte[] bytecode, ConstantPool source, Map nameMap) {
        super(bytecode, source, nameMap);
        indexer = new IndexTable(bytecode);
    }

    // Each entry is located through the indexer before it is read
    @Override
    int visitAnnotations(int pos, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            int key = data[pos] & 0xFF;
            int offset = indexer.locate(pos + 1, key);

            offset = indexer.resolve(offset);

            pos = readAnnotation(offset);
        }

        return pos;
    }

}
