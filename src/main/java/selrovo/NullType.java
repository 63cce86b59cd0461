/*
 * The frame type of the null value: one shared instance that registers nothing and, after
 * unwrapping, matches only itself. copy wraps it in an UninitializedType so later merges can widen
 * it.
 */
package selrovo;

import java.util.ArrayList;

class NullType implements Pool {
    static final NullType NULL = new NullType();

    public Pool copy() {
        return new UninitializedType(this);
    }

    public boolean isWide() {
        return false;
    }

    public int getTag() {
        return 5;
    }

    public int getInfo(ConstantPool cp) {
        return 0;
    }

    public boolean matches(Pool other) {
        return UninitializedType.valueOf(other) == this;
    }

    public int register(ArrayList work, int counter, ClassData context) {
        return counter;
    }
}
