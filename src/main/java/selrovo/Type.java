/*
 * A Module that can be built with its loader, definition and component set in one step.
 * getComponentType narrows the result to Type, so a component must itself be a Type instance.
 */
package selrovo;

public class Type extends Module {
    Type(String name) {
        super(name);
    }

    Type(String name, ClassData data, ClassDefinition definition, Module component) {
        super(name);
        this.data = data;
        this.definition = definition;
        this.component = component;
    }

    public String name() {
        return getName();
    }

    public boolean isObject() {
        return isPrimitive();
    }

    public String getClassName() {
        return getName();
    }

    public Type getComponentType() throws ByteCodeException {
        return (Type) super.getComponentType();
    }
}
