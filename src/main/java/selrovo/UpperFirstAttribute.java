/*
 * An Attribute subtype that only passes the pool, name index and stream to Attribute.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class UpperFirstAttribute extends Attribute {
    UpperFirstAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
