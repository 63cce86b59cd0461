/*
 * A node whose value is the string read from a constant-pool index.
 */
package selrovo;

class ObjectNode extends NodeWriter {

    ObjectNode(int index, ConstantPool cp) {
        value = cp.getString(index);
    }
}
