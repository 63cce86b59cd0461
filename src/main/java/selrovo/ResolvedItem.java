/*
 * An immutable pair of start and end offsets.
 */
package selrovo;

public class ResolvedItem {
    public final int start;
    public final int end;

    ResolvedItem(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
