/*
 * Pairs a type with the member descriptor of one of its constructors.
 */
package selrovo;

public class ClassInfo {
    public Module owner;
    public MemberDescriptor constructor;

    public ClassInfo(Module owner, MemberDescriptor constructor) {
        this.owner = owner;
        this.constructor = constructor;
    }
}
