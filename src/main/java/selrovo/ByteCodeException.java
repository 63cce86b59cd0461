/*
 * A DescriptorException subtype that carries only a message.
 */
package selrovo;

public class ByteCodeException extends DescriptorException {
    public ByteCodeException(String message) {
        super(message);
    }
}
