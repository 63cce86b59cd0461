/*
 * Expression node holding a call's argument list, an int kind and a target expression; accept
 * hands the node to the visitor's general visitExpression callback rather than to a callback for
 * calls only.
 */
package selrovo;

public class CallExpression extends Expression {
    ArgumentList arguments;
    int kind;
    Expression target;

    public CallExpression(ArgumentList arguments, int kind, Expression target) {
        this.arguments = arguments;
        this.kind = kind;
        this.target = target;
    }

    public ArgumentList getArguments() {
        return arguments;
    }

    public int getKind() {
        return kind;
    }

    public Expression getTarget() {
        return target;
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.visitExpression(this);
    }
}
