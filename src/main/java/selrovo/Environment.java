package selrovo;

/**
 * Iterates over a method's code and gives the class pool it belongs to.
 */
public class Environment extends AttributeVariant {
    private ClassData data;
    private MemberDescriptor method;
    private int next;

    Environment(ClassData data, MemberDescriptor method) {
        super(method.getCodeAttribute());
        this.data = data;
        this.method = method;
    }

    MemberDescriptor getMethod() {
        return method;
    }

    public ClassData getClassData() {
        return data;
    }

    /**
     * Reads the live code array of the Code attribute again.
     */
    public void reset() {
        bytes = code.getBytecode();
    }

    public int getByte(int index) {
        return readU1(index);
    }

    public int getShort(int index) {
        return readU2(index);
    }

    public void putShort(int value, int index) {
        writeShort(value, index);
    }

    boolean hasNext() {
        return next < bytes.length;
    }

    int next() {
        int pos = next;
        next += length(pos);
        return pos;
    }

    void insertGap(int at, int gap) {
        super.insertGap(at, gap);
        if (next >= at) {
            next += gap;
        }
    }
}
