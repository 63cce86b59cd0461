/*
 * An Attribute subclass with no members of its own, read by the base constructor.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class MiddleSecondAttribute extends Attribute {
    MiddleSecondAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
