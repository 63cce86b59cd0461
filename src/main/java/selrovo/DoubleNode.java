/*
 * Reads the double constant at index and stores it boxed as the node's value.
 */
package selrovo;

class DoubleNode extends NodeWriter {

    DoubleNode(int index, ConstantPool cp) {
        value = Double.valueOf(cp.getDoubleValue(index));
    }
}
