/*
 * Pairs a field's member descriptor with the module that declares it.
 */
package selrovo;

public class Field {
    public Module owner;
    public MemberDescriptor info;

    public Field(Module owner, MemberDescriptor info) {
        this.owner = owner;
        this.info = info;
    }
}
