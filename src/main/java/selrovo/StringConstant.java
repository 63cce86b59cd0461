package selrovo;

/**
 * Holds a string literal node that visitors reach through accept.
 */
public class StringConstant extends Expression {
    protected String value;

    public StringConstant(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String toString() {
        // Quotes are added without escaping, so the value a"b prints as "a"b".
        return "\"" + this.value + "\"";
    }

    public void accept(Visitor visitor) throws NameTable {
        visitor.accept(this);
    }
}
