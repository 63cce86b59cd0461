/*
 * Holds a Boolean that is true when the integer constant at index is nonzero.
 */
package selrovo;

class BooleanNode extends NodeWriter {

    BooleanNode(int index, ConstantPool cp) {
        value = Boolean.valueOf(cp.getIntegerValue(index) != 0);
    }
}
