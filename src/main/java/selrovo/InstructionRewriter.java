package selrovo;

/**
 * Rewrites the class reference of {@code new} instructions for a given class
 * and the matching {@code invokespecial} constructor calls.
 */
public final class InstructionRewriter extends Instruction {
    private String className;
    private String newClassName;
    private int depth;
    private int newClassIndex;
    private int cachedNameAndType, cachedMethodRef;
    private static final String errorMessage = "".intern();

    /**
     * Constructs an instruction rewriter for the class name and
     * the member name provided.
     */
    public InstructionRewriter(Instruction n, String className, String newClassName) {
        super(n);
        this.className = className;
        this.newClassName = newClassName;
    }

    /**
     * This instruction rewriter resets all its state.
     *
     * @see Instruction#reset(ConstantPool,AttributeVariant)
     */
    @Override
    public void reset(ConstantPool p, AttributeVariant code) {
        depth = 0;
        cachedMethodRef = 0;
        cachedNameAndType = 0;
        newClassIndex = 0;
    }

    /**
     * This instruction rewriter rewrites the bytecode at the offset provided.
     *
     * @see Instruction#execute(Module,int,Environment,ConstantPool)
     */
    @Override
    public int execute(Module holder, int pos, Environment env, ConstantPool p)
            throws LinkageException {
        Marker[] markers = Instruction.getMarkers();
        int opcode = env.getByte(pos);
        // with markers present only the method reference match of a "new" is reported
        if (markers != null) {
            if (opcode == 187) {
                return p.matchMethodRef(className, env.getShort(pos + 1));
            }
            return pos;
        }
        switch (opcode) {
            case 187:
                int cindex = env.getShort(pos + 1);
                if (!p.getClassName(cindex).equals(className)) {
                    break;
                }
                if (env.getByte(pos + 3) != 89) {
                    throw new LinkageException(errorMessage);
                }
                if (this.newClassIndex == 0) {
                    this.newClassIndex = p.addClass(newClassName);
                }
                env.putShort(this.newClassIndex, pos + 1);
                this.depth = this.depth + 1;
                break;

            case 183:
                cindex = env.getShort(pos + 1);
                int mi = p.matchMethodRef(className, cindex);
                if (mi == 0 || this.depth <= 0) {
                    break;
                }
                int nameAndType = p.getNameAndType(cindex);
                if (this.cachedNameAndType != nameAndType) {
                    this.cachedNameAndType = nameAndType;
                    this.cachedMethodRef = p.addMethodRef(this.newClassIndex, nameAndType);
                }
                env.putShort(this.cachedMethodRef, pos + 1);
                this.depth = this.depth - 1;
                break;
        }
        return pos;
    }
}
