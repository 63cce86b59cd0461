package selrovo;

import java.util.Map;

class CachedRewriter extends BytecodeRewriter {

    IndexReader indexer;

    CachedRewriter(byte[] bytecode, ConstantPool cp1, ConstantPool cp2, Map nameMap) {
        super(bytecode, cp1, cp2, nameMap, false);
        emitter = new IndexedEmitter(output, cp2);
        indexer = new IndexReader(bytecode, symbols, table, names, (IndexedEmitter)emitter);
    }

    // Each entry is located through the indexer before it is read
    @Override
    int visitAnnotations(int pos, int high) throws Exception {
        emitter.writeAnnotationCount(high);

        for (int i = 0; i < high; i++) {
            int key = data[pos] & 0xFF;
            int offset = indexer.locate(pos + 1, key);

            offset = indexer.resolve(offset);
            pos = readAnnotation(offset);
        }

        return pos;
    }

}
