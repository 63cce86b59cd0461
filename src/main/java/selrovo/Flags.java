/*
 * Bit test on access flags, where 0x200 is the class-file interface flag.
 */
package selrovo;

public class Flags {
    public static boolean isInterface(int flags) {
        return (flags & 0x200) != 0;
    }
}
