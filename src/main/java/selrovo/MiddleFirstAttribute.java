/*
 * An Attribute subclass with no members of its own, read by the base constructor.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

class MiddleFirstAttribute extends Attribute {
    MiddleFirstAttribute(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }
}
