/*
 * A base visitor whose callbacks all do nothing, so a subclass overrides only the node kinds it
 * handles; each may throw NameTable.
 */
package selrovo;

public class Visitor {
    public void accept(LongConstant constant) throws NameTable {
    }

    public void accept(DoubleConstant constant) throws NameTable {
    }

    public void accept(StringConstant constant) throws NameTable {
    }

    public void visitModule(Module module) throws NameTable {
    }

    public void visitExpression(Expression expression) throws NameTable {
    }
}
