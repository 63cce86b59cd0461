package selrovo;

/**
 * Rewrites the class reference of {@code new} instructions for a given class
 * and the matching {@code invokespecial} constructor calls.
 */
public final class InstructionRewriter extends Instruction {
    private String className;
    private String memberName;
    private int depth;
    private int slot;
    private int cachedHash, cachedValue;
    private static final String errorMessage = "".intern();

    /**
     * Constructs an instruction rewriter for the class name and
     * the member name provided.
     */
    public InstructionRewriter(Instruction n, String cname, String mname) {
        super(n);
        className = cname;
        memberName = mname;
    }

    /**
     * This instruction rewriter resets all its state.
     *
     * @see Instruction#reset(ConstantPool,AttributeVariant)
     */
    @Override
    public void reset(ConstantPool p, AttributeVariant cd) {
        depth = 0;
        cachedValue = 0;
        cachedHash = 0;
        slot = 0;
    }

    /**
     * This instruction rewriter rewrites the bytecode at the offset provided.
     *
     * @see Instruction#execute(Module,int,Environment,ConstantPool)
     */
    @Override
    public int execute(Module holder, int num, Environment s, ConstantPool p)
            throws LinkageException {
        Marker[] markers = Instruction.getMarkers();
        int opcode = s.getByte(num);
        // with markers present only the method reference match of a "new" is reported
        if (markers != null) {
            if (opcode == 187) {
                return p.matchMethodRef(className, s.getShort(num + 1));
            }
            return num;
        }
        switch (opcode) {
            case 187:
                int cindex = s.getShort(num + 1);
                if (!p.getClassName(cindex).equals(className)) {
                    break;
                }
                if (s.getByte(num + 3) != 89) {
                    throw new LinkageException(errorMessage);
                }
                if (this.slot == 0) {
                    this.slot = p.addClass(memberName);
                }
                s.putShort(this.slot, num + 1);
                this.depth = this.depth + 1;
                break;

            case 183:
                cindex = s.getShort(num + 1);
                int mi = p.matchMethodRef(className, cindex);
                if (mi == 0 || this.depth <= 0) {
                    break;
                }
                int hash = p.getNameAndType(cindex);
                if (this.cachedHash != hash) {
                    this.cachedHash = hash;
                    this.cachedValue = p.addMethodRef(this.slot, hash);
                }
                s.putShort(this.cachedValue, num + 1);
                this.depth = this.depth - 1;
                break;
        }
        return num;
    }
}
