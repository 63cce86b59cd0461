/*
 * CodeEmitter variant created from an output stream and a constant pool.
 */
package selrovo;

import java.io.OutputStream;

class IndexedEmitter extends CodeEmitter {

    IndexedEmitter(OutputStream output, ConstantPool cp) {
        super(output, cp);
    }
}
