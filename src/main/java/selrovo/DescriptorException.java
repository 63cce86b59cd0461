/*
 * Checked exception carrying only a message; ClassData.findType declares it.
 */
package selrovo;

public class DescriptorException extends Exception {
    public DescriptorException(String message) {
        super(message);
    }
}
