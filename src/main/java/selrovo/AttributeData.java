/*
 * An attribute with no decoding of its own, built either from a stream and a name index or from a
 * name and raw bytes.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;

public class AttributeData extends Attribute {
    AttributeData(ConstantPool cp, int nameIndex, DataInputStream in) throws IOException {
        super(cp, nameIndex, in);
    }

    AttributeData(ConstantPool cp, String name, byte[] data) {
        super(cp, name, data);
    }
}
