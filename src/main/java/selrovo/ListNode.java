/*
 * Node whose value is later set to an array of child nodes.
 */
package selrovo;

class ListNode extends NodeWriter {

    ListNode(ConstantPool cp) {
    }

    void setValues(NodeWriter[] values) {
        value = values;
    }
}
