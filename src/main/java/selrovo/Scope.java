/*
 * An ArgumentList node under another name, built the same way.
 */
package selrovo;

public class Scope extends ArgumentList {
    public Scope(Expression expression, ArgumentList next) {
        super(expression, next);
    }
}
