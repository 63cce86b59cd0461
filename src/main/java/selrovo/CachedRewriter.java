/*
 * Rewriter variant that supplies its own indexed emitter and reads annotation lists through an
 * index reader that shares its pools, name map and emitter.
 */
package selrovo;

import java.util.Map;

class CachedRewriter extends BytecodeRewriter {

    IndexReader indexer;

    CachedRewriter(byte[] bytecode, ConstantPool source, ConstantPool target, Map nameMap) {
        super(bytecode, source, target, nameMap, false);
        // The superclass was told to skip its emitter, so this one, which the indexer also
        // receives, is the one writing to the shared output.
        emitter = new IndexedEmitter(output, target);
        indexer = new IndexReader(bytecode, symbols, table, names, (IndexedEmitter)emitter);
    }

    // Each entry is located through the indexer before it is read
    @Override
    int visitAnnotations(int pos, int count) throws Exception {
        emitter.writeAnnotationCount(count);

        for (int i = 0; i < count; i++) {
            int key = data[pos] & 0xFF;
            int offset = indexer.locate(pos + 1, key);

            offset = indexer.resolve(offset);
            pos = readAnnotation(offset);
        }

        return pos;
    }

}
