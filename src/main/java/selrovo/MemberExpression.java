/*
 * An expression node pairing a target expression with an argument list; accept hands the node to
 * the visitor's visitExpression.
 */
package selrovo;

public class MemberExpression extends Expression {
    Expression target;
    ArgumentList arguments;

    public MemberExpression(Expression target, ArgumentList arguments) {
        this.target = target;
        this.arguments = arguments;
    }

    public Expression getTarget() {
        return target;
    }

    public Object getArguments() {
        return arguments;
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.visitExpression(this);
    }
}
