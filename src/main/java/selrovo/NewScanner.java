package selrovo;

import java.util.ArrayList;

/**
 * Pairs each {@code new} with its constructor call; for a {@code new} of the
 * given class it hands the expression to an {@link ObfuscatedRemoteRef} and,
 * when a text is given, replaces the expression with it.
 */
public final class NewScanner extends Instruction {
    private String className;
    private String text;
    private ArrayList pending = new ArrayList();
    public ArrayList found = new ArrayList();

    public NewScanner(Instruction n, String className, String text) {
        super(n);
        this.className = className;
        this.text = text;
    }

    @Override
    public void reset(ConstantPool p, AttributeVariant code) {
        pending.clear();
    }

    @Override
    public int execute(Module holder, int pos, Environment env, ConstantPool p)
            throws LinkageException {
        int opcode = env.getByte(pos);
        if (opcode == 187) {
            pending.add(Integer.valueOf(pos));
        } else if (opcode == 183 && !pending.isEmpty()
                && p.getMethodName(env.getShort(pos + 1)).equals("<init>")) {
            int slot = ((Integer) pending.remove(pending.size() - 1)).intValue();
            String name = p.getClassName(env.getShort(slot + 1));
            if (name.equals(className)) {
                ObfuscatedRemoteRef ref = new ObfuscatedRemoteRef(pos, env, holder, env.getMethod(), name, slot);
                found.add(ref);
                if (text != null) {
                    ref.init(text);
                }
            }
        }
        return pos;
    }
}
