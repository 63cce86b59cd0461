package selrovo;

/**
 * The member a reference names: its owner, name and descriptor.
 */
public class Value {
    public final String owner;
    public final String name;
    public final String descriptor;

    Value(String owner, String name, String descriptor) {
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }
}
