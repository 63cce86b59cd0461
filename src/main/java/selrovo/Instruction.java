package selrovo;

/**
 * A link in a chain of byte code transformers; each link sees every
 * instruction of a method's code in turn.
 */
public abstract class Instruction {
    private static Marker[] markers;

    Instruction next;

    public Instruction(Instruction n) {
        next = n;
    }

    /**
     * Called once per method before its code is walked.
     */
    public void reset(ConstantPool p, AttributeVariant code) {
    }

    /**
     * Transforms the instruction at {@code pos} and returns its offset.
     */
    public abstract int execute(Module holder, int pos, Environment env, ConstantPool p)
            throws LinkageException;

    static Marker[] getMarkers() {
        return markers;
    }

    /**
     * Walks each instruction of the method's code through the chain.
     */
    public static void run(Instruction chain, ClassData data, Module holder, MemberDescriptor method)
            throws LinkageException {
        CodeAttribute code = method.getCodeAttribute();
        if (code == null) {
            return;
        }
        ConstantPool p = method.getConstantPool();
        Environment env = new Environment(data, method);
        for (Instruction i = chain; i != null; i = i.next) {
            i.reset(p, env);
        }
        while (env.hasNext()) {
            int pos = env.next();
            for (Instruction i = chain; i != null; i = i.next) {
                pos = i.execute(holder, pos, env, p);
            }
        }
    }
}
