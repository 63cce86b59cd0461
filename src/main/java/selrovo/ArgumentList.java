/*
 * A singly linked list of argument expressions. Each node holds one expression and the next node,
 * and the last node's next is null.
 */
package selrovo;

public class ArgumentList {
    Expression expression;
    ArgumentList next;

    public ArgumentList(Expression expression, ArgumentList next) {
        this.expression = expression;
        this.next = next;
    }

    public Expression getExpression() {
        return expression;
    }

    public ArgumentList getNext() {
        return next;
    }
}
