/*
 * An Attribute subtype whose one constructor hands pool, name index and stream to Attribute.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class UpperFourthAttribute extends Attribute {
    UpperFourthAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
