/*
 * Constant pool entry that reuses its parent's class-index and name-and-type layout; remap copies
 * it into a target pool by first remapping both referenced entries and then adding the pair
 * through addConstantDynamic.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

class ConstantDynamicEntry extends InterfaceMethodRefEntry {
    ConstantDynamicEntry(int classIndex, int nameAndTypeIndex, int index) {
        super(classIndex, nameAndTypeIndex, index);
    }

    ConstantDynamicEntry(DataInputStream in, int index) throws IOException {
        super(in, index);
    }

    int getTag() {
        return ConstantPool.INTERFACE_METHOD_REF_TAG;
    }

    int remap(ConstantPool source, ConstantPool target, Map map) {
        return target.addConstantDynamic(source.remap(classIndex, target, map), source.remap(nameAndTypeIndex, target, map));
    }
}
