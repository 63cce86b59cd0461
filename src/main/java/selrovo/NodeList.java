/*
 * A linked list cell: an arbitrary head object and the rest of the list, null at the end.
 */
package selrovo;

public class NodeList {
    Object head;
    NodeList tail;

    public NodeList(Object head, NodeList tail) {
        this.head = head;
        this.tail = tail;
    }

    public Object getHead() {
        return head;
    }

    public NodeList getTail() {
        return tail;
    }
}
