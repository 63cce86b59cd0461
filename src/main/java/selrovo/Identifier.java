/*
 * Holds a single name string, set at construction and read back.
 */
package selrovo;

public class Identifier {
    String name;

    public Identifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
