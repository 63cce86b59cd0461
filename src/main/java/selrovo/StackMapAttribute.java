/*
 * An attribute named StackMapTable, built directly from prepared bytes.
 */
package selrovo;

public class StackMapAttribute extends Attribute {
    StackMapAttribute(ConstantPool cp, byte[] data) {
        super(cp, "StackMapTable", data);
    }
}
