/*
 * Base of the expression nodes; each subclass chooses which visitor callback its accept calls.
 */
package selrovo;

public abstract class Expression {
    public abstract void accept(Visitor visitor) throws NameTable;

    static Attribute[] getAttributes() {
        return null;
    }
}
