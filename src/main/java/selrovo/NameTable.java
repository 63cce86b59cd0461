/*
 * An exception carrying a message, thrown by TypeHandler.findMethod when no method matches.
 */
package selrovo;

public class NameTable extends VerifyException {
    public NameTable(String message) {
        super(message);
    }

    static String getMode() {
        return null;
    }
}
