/*
 * Reads the float constant at index and stores it boxed as the node's value.
 */
package selrovo;

class FloatNode extends NodeWriter {

    FloatNode(int index, ConstantPool cp) {
        value = Float.valueOf(cp.getFloatValue(index));
    }
}
