/*
 * Node whose value is the Integer stored at a pool index.
 */
package selrovo;

class IntNode extends NodeWriter {

    IntNode(int index, ConstantPool cp) {
        value = Integer.valueOf(cp.getIntegerValue(index));
    }
}
