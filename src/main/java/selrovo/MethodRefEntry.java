/*
 * A method-reference constant that reuses its parent's class and name-and-type fields and stream
 * reading, changing only the tag and remapping through addMethodRef.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

class MethodRefEntry extends InterfaceMethodRefEntry {
    MethodRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(classIndex, nameAndTypeIndex, index);
    }

    MethodRefEntry(DataInputStream in, int index) throws IOException {
        super(in, index);
    }

    int getTag() {
        return ConstantPool.METHOD_REF_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        // Both referenced entries are remapped into the target before the new reference is added.
        return target.addMethodRef(source.remap(classIndex, target, map), source.remap(nameAndTypeIndex, target, map));
    }
}
