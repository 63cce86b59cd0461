/*
 * A node whose value is the string at a constant-pool index.
 */
package selrovo;

class StringNode extends NodeWriter {

    StringNode(int index, ConstantPool cp) {
        value = cp.getString(index);
    }
}
