/*
 * Literal double expression with a type code, handed to the visitor's accept overload.
 */
package selrovo;

public class DoubleConstant extends Expression {
    double value;
    int type;

    public DoubleConstant(double value, int type) {
        this.value = value;
        this.type = type;
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.accept(this);
    }
}
