/*
 * Attribute subtype that only forwards the pool, name index and input to Attribute.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class HighThirdAttribute extends Attribute {
    HighThirdAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
