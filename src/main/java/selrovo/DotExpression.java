/*
 * Binary expression node with an operator code, left and right operands and a uses flag that has
 * no getter; accept goes to the visitor's general visitExpression.
 */
package selrovo;

public class DotExpression extends Expression {
    int operator;
    Expression left;
    Expression right;
    boolean uses;

    public DotExpression(int operator, Expression left, Expression right, boolean uses) {
        this.operator = operator;
        this.left = left;
        this.right = right;
        this.uses = uses;
    }

    public int getOperator() {
        return operator;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.visitExpression(this);
    }
}
