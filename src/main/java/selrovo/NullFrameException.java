/*
 * A FrameException subtype that only carries a message.
 */
package selrovo;

public class NullFrameException extends FrameException {
    public NullFrameException(String message) {
        super(message);
    }
}
