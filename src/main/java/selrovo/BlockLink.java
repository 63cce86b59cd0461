package selrovo;

public class BlockLink {
    public BlockLink next;
    public Slot target;
    public int catchType;

    BlockLink(Slot slot, int index, BlockLink next) {
        this.target = slot;
        this.catchType = index;
        this.next = next;
    }
}
