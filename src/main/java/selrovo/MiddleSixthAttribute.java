/*
 * An Attribute subclass that adds nothing and reads itself through the base constructor.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class MiddleSixthAttribute extends Attribute {
    MiddleSixthAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
