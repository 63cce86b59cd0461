/*
 * Attribute subtype that only forwards the pool, name index and input to Attribute.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class HighSecondAttribute extends Attribute {
    HighSecondAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
