/*
 * An Attribute subtype adding nothing; its constructor forwards pool, name index and stream
 * unchanged.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class UpperSecondAttribute extends Attribute {
    UpperSecondAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
