/*
 * Node whose value is the Long stored at a pool index.
 */
package selrovo;

class LongNode extends NodeWriter {

    LongNode(int index, ConstantPool cp) {
        value = Long.valueOf(cp.getLongValue(index));
    }
}
