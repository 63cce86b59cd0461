/*
 * Reads annotation lists through an index table built over the same bytecode, reaching each
 * annotation at the offset located from its leading key byte and then resolved.
 */
package selrovo;

class IndexedReader extends BytecodeReader {
    IndexTable indexer;

    IndexedReader(byte[] bytecode) {
        super(bytecode);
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
