/*
 * Singly linked list node pairing a target slot with a catch type, chained through next.
 */
package selrovo;

public class BlockLink {
    public BlockLink next;
    public Slot target;
    public int catchType;

    BlockLink(Slot target, int catchType, BlockLink next) {
        this.target = target;
        this.catchType = catchType;
        this.next = next;
    }
}
