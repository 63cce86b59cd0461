package selrovo;

import java.io.ByteArrayOutputStream;

class FrameBuilder {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    FrameBuilder() {
    }

    void add(int value) {
        out.write(value >>> 8);
        out.write(value);
    }

    void addType(int tag, int info) {
        out.write(tag);
        if (tag == 7 || tag == 8)
            add(info);
    }

    AttributeData build(ConstantPool cp) {
        return new AttributeData(cp, "StackMap", out.toByteArray());
    }

    private CodeAttribute code;
    private String owner;
    private Module[] args;
    private int base;
    private int size;
    private int next;
    private PendingLink link;

    FrameBuilder(Environment context) {
        code = context.getCodeAttribute();
    }

    /**
     * Lays the arguments out as locals from {@code base} on; with
     * {@code grow} the Code attribute's max locals covers them.
     */
    void setupLocals(String owner, Module[] args, boolean grow, int base, int flags) throws FrameException {
        this.owner = owner;
        this.args = args;
        this.base = next = base;
        for (int i = 0; i < args.length; i++)
            addType(args[i], grow);
        size = next - base;
    }

    /**
     * Reserves the next local for a value of the type and returns it.
     */
    int addType(Module type, boolean grow) throws FrameException {
        int slot = next;
        next += type == Module.LONG || type == Module.DOUBLE ? 2 : 1;
        if (grow && next > code.maxLocals)
            code.maxLocals = next;
        return slot;
    }

    void addPending(PendingLink link) {
        link.args = args;
        link.base = base;
        this.link = link;
    }

    /**
     * Returns the frame the new code is written into; the arguments are
     * on its operand stack.
     */
    FrameState finish() {
        FrameState frame = new FrameState(code.getConstantPool());
        frame.link = link;
        frame.adjust(size);
        return frame;
    }

    void setCode(CodeAttribute code, int pc) {
        this.code = code;
    }

    /**
     * Makes the pending allocation create the named type when it is not
     * the original one.
     */
    void finishDescriptor(String type) {
        if (type.equals(owner))
            return;
        ConstantPool cp = code.getConstantPool();
        link.classIndex = cp.addClass(type);
        link.methodIndex = cp.addMethodRef(link.classIndex, cp.getNameAndType(link.methodIndex));
    }
}
