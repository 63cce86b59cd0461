/*
 * Checked exception that keeps the expression whose field lookup failed.
 */
package selrovo;

public class FieldLookupException extends Exception {
    Expression expression;

    public FieldLookupException(String message, Expression expression) {
        super(message);
        this.expression = expression;
    }
}
