/*
 * An Attribute subtype that forwards its pool, name index and stream to Attribute's constructor.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class UpperThirdAttribute extends Attribute {
    UpperThirdAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
