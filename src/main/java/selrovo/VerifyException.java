/*
 * A checked exception that carries only a message string.
 */
package selrovo;

public class VerifyException extends Exception {
    public VerifyException(String message) {
        super(message);
    }
}
