/*
 * An unchecked exception that carries only a message.
 */
package selrovo;

public class PoolException extends RuntimeException {
    public PoolException(String message) {
        super(message);
    }
}
