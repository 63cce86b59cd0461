/*
 * Field reference entry that shares its parent's class and name-and-type layout; remap remaps both
 * indices into the target pool before adding the reference, so the entries it points to exist
 * first.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

class FieldRefEntry extends InterfaceMethodRefEntry {
    FieldRefEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(classIndex, nameAndTypeIndex, index);
    }

    FieldRefEntry(DataInputStream in, int index) throws IOException {
        super(in, index);
    }

    int getTag() {
        return ConstantPool.FIELD_REF_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addFieldRef(source.remap(classIndex, target, map), source.remap(nameAndTypeIndex, target, map));
    }
}
