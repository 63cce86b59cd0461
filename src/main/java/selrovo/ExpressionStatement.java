/*
 * Wraps one expression as a statement; accept passes the wrapper itself, not the inner expression,
 * to visitExpression.
 */
package selrovo;

public class ExpressionStatement extends Expression {
    Expression expression;

    public ExpressionStatement(Expression expression) {
        this.expression = expression;
    }

    public Expression getExpression() {
        return expression;
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.visitExpression(this);
    }
}
