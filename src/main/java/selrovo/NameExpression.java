/*
 * A variable expression built from a bare name and dispatched to visitExpression.
 */
package selrovo;

public class NameExpression extends VariableExpression {
    public NameExpression(String name) {
        super(name);
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.visitExpression(this);
    }
}
