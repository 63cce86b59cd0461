/*
 * IndexTable over given bytes, constructed with two pools, a name map and an emitter.
 */
package selrovo;

import java.util.Map;

class IndexReader extends IndexTable {

    IndexReader(byte[] data, ConstantPool src, ConstantPool dst, Map names, IndexedEmitter emitter) {
        super(data);
    }
}
