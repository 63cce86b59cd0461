/*
 * Plain record of a local variable: kind, internal type name, array depth, slot and name
 * expression, each set at construction.
 */
package selrovo;

public class LocalVariable {
    int kind;
    String internalName;
    int arrayDepth;
    int slot;
    VariableExpression name;

    public LocalVariable(int kind, String internalName, int arrayDepth, int slot, VariableExpression name) {
        this.kind = kind;
        this.internalName = internalName;
        this.arrayDepth = arrayDepth;
        this.slot = slot;
        this.name = name;
    }
}
