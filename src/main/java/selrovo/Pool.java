/*
 * The contract for frame value types: copying for later merging, width, a numeric tag with its
 * extra info, matching, and registration for merge resolution. HOLDER is a single shared, mutable
 * slot for an attribute array, read and replaced through get and set.
 */
package selrovo;

import java.util.ArrayList;

public interface Pool {
    Attribute[][] HOLDER = { new Attribute[0] };

    static Attribute[] get() {
        return HOLDER[0];
    }

    static void set(Attribute[] attributes) {
        HOLDER[0] = attributes;
    }

    static Attribute[] getAttributes() {
        return null;
    }

    static Pool[] newArray(int size) {
        return new Pool[size];
    }

    Pool copy();

    boolean isWide();

    int getTag();

    int getInfo(ConstantPool cp);

    boolean matches(Pool other);

    int register(ArrayList work, int counter, ClassData context) throws ByteCodeException;
}
