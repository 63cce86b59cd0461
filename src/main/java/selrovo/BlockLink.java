package selrovo;

public class BlockLink {
    public BlockLink next;
    public Slot slot;
    public int index;

    BlockLink(Slot slot, int index, BlockLink next) {
        this.slot = slot;
        this.index = index;
        this.next = next;
    }
}
