/*
 * current() returns the constant CURRENT, which is null.
 */
package selrovo;

public class Marker {
    static final String CURRENT = null;

    static String current() {
        return CURRENT;
    }
}
