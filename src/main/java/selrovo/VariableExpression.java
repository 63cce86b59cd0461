/*
 * An expression holding a variable name; accepting a visitor routes it to visitExpression.
 */
package selrovo;

public class VariableExpression extends Expression {
    String name;

    public VariableExpression(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.visitExpression(this);
    }
}
