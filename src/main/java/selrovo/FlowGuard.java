/*
 * Exposes one fixed static string through a package-level getter.
 */
package selrovo;

class FlowGuard {
    private static String value = "";

    static String value() {
        return value;
    }
}
