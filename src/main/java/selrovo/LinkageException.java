/*
 * Checked exception built from either a message or a cause.
 */
package selrovo;

public class LinkageException extends Exception {
    public LinkageException(String message) {
        super(message);
    }

    public LinkageException(Throwable cause) {
        super(cause);
    }
}
