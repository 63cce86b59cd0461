/*
 * Pairs an int array with a count that is not tied to its length.
 */
package selrovo;

public class CountedArray {
    public int count;
    public int[] values;

    public CountedArray(int count, int[] values) {
        this.count = count;
        this.values = values;
    }
}
