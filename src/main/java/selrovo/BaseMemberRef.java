package selrovo;

/**
 * A reference to a member from an instruction at a known offset in a
 * method's code.
 */
public abstract class BaseMemberRef {
    private static Attribute[] attributes;

    protected int refIndex;
    protected Environment context;
    protected AttributeVariant bytecode;
    protected Module module;
    protected MemberDescriptor member;
    private Module[] types;

    protected BaseMemberRef(int refIndex, Environment context, Module module, MemberDescriptor member) {
        this.refIndex = refIndex;
        this.context = context;
        this.bytecode = context;
        this.module = module;
        this.member = member;
    }

    static Attribute[] attributes() {
        return attributes;
    }

    Attribute[] createAttributes() {
        return attributes;
    }

    public Value resolveValue() {
        ConstantPool p = getConstantPool();
        int i = bytecode.readU2(refIndex + 1);
        return new Value(p.getMethodClassName(i), p.getMethodName(i), p.getMethodDescriptor(i));
    }

    public int getSize() {
        return bytecode.length(refIndex);
    }

    public String describe() {
        Value v = resolveValue();
        return v.owner + "." + v.name + v.descriptor;
    }

    /**
     * Returns the argument types kept in locals by the last edit.
     */
    public Module[] getTypes() {
        return types;
    }

    /**
     * Replaces the referencing expression with generated code.
     */
    public abstract void init(String text) throws LinkageException;

    public ConstantPool getConstantPool() {
        return member.getConstantPool();
    }

    int getOwnerFlags() {
        return member.getAccessFlags();
    }

    /**
     * Checks that the named type may stand where {@code owner} is expected.
     */
    void validateType(Module owner, String name) throws DescriptorException, NameTable {
        if (!context.getClassData().findType(name).isSubclassOf(owner)) {
            throw new NameTable(name);
        }
    }

    /**
     * Stores the arguments from the operand stack into the locals from
     * {@code base} on, last first.
     */
    void checkArguments(Module[] args, boolean fromStack, int base, FrameState frame) {
        types = args;
        int[] slots = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            slots[i] = base;
            base += args[i] == Module.LONG || args[i] == Module.DOUBLE ? 2 : 1;
        }
        if (fromStack) {
            for (int i = args.length - 1; i >= 0; i--) {
                frame.storeElement(slots[i], (Type) args[i]);
            }
        }
    }

    /**
     * Writes the frame's code over {@code oldLen} bytes at {@code pc},
     * opening a gap in the code when it is longer.
     */
    void writeFrame(int pc, FrameState frame, int oldLen) {
        byte[] b = frame.getCode();
        PendingLink link = frame.link;
        if (link != null) {
            b[link.classAt] = (byte) (link.classIndex >> 8);
            b[link.classAt + 1] = (byte) link.classIndex;
            b[link.methodAt] = (byte) (link.methodIndex >> 8);
            b[link.methodAt + 1] = (byte) link.methodIndex;
        }
        int gap = b.length - oldLen + 3 & ~3;
        if (gap > 0) {
            bytecode.insertGap(pc + oldLen, gap);
        }
        for (int i = 0; i < oldLen + gap; i++) {
            bytecode.writeByte(i < b.length ? b[i] : 0, pc + i);
        }
        CodeAttribute code = bytecode.getCodeAttribute();
        code.maxStack++;
    }
}
