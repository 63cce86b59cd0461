/*
 * A frame or primitive type described by a sort character, an optional wrapper class name and a
 * slot count, with 'L' for class types and 'U' for types tied to an offset. getTag maps the sort
 * to a small numeric tag, and getInfo supplies the extra value that tag needs: a class constant
 * index for 'L', the offset for tag 8, and 0 otherwise.
 */
package selrovo;

import java.util.ArrayList;

public class ObjectType extends Type implements Pool {
    char sort;
    String wrapper;
    /**
     * Slot width: 2 for long and double, 1 for the other types, 0 for void.
     */
    int size;
    int offset;

    ObjectType(String name, char sort, String wrapper, int size) {
        super(name);
        this.sort = sort;
        this.wrapper = wrapper;
        this.size = size;
    }

    ObjectType(String name) {
        this(name, 'L', null, 1);
    }

    ObjectType(String name, int offset) {
        this(name, 'U', null, 1);
        this.offset = offset;
    }

    public char getSort() {
        return sort;
    }

    public String getDescriptor() {
        return String.valueOf(sort);
    }

    public String getInternalName() {
        return wrapper;
    }

    public int getDimensions() {
        return size;
    }

    public Pool copy() {
        // The shared top type is returned as is; any other type is wrapped so each copy can be
        // merged separately.
        return this == FrameWriterBase.top ? this : new UninitializedType(this);
    }

    public boolean isWide() {
        return size == 2;
    }

    public int getTag() {
        switch (sort) {
        case 'T': return 0;
        case 'F': return 2;
        case 'D': return 3;
        case 'J': return 4;
        // A negative offset selects tag 6 instead of 8.
        case 'U': return offset < 0 ? 6 : 8;
        case 'L': return 7;
        default: return 1;
        }
    }

    public int getInfo(ConstantPool cp) {
        if (sort == 'L')
            return cp.addClass(getName());
        return getTag() == 8 ? offset : 0;
    }

    public boolean matches(Pool other) {
        Pool type = UninitializedType.valueOf(other);
        // Types match when they are the same object or, after unwrapping, share sort, offset and
        // name.
        return type == this || type instanceof ObjectType && ((ObjectType)type).sort == sort
            && ((ObjectType)type).offset == offset && ((ObjectType)type).getName().equals(getName());
    }

    public int register(ArrayList work, int counter, ClassData context) {
        return counter;
    }
}
