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

    public NewScanner(Instruction n, String cname, String text) {
        super(n);
        className = cname;
        this.text = text;
    }

    @Override
    public void reset(ConstantPool p, AttributeVariant cd) {
        pending.clear();
    }

    @Override
    public int execute(Module holder, int pos, Environment s, ConstantPool p)
            throws LinkageException {
        int opcode = s.getByte(pos);
        if (opcode == 187) {
            pending.add(Integer.valueOf(pos));
        } else if (opcode == 183 && !pending.isEmpty()
                && p.getMethodName(s.getShort(pos + 1)).equals("<init>")) {
            int slot = ((Integer) pending.remove(pending.size() - 1)).intValue();
            String name = p.getClassName(s.getShort(slot + 1));
            if (name.equals(className)) {
                ObfuscatedRemoteRef ref = new ObfuscatedRemoteRef(pos, s, holder, s.getMethod(), name, slot);
                found.add(ref);
                if (text != null) {
                    ref.init(text);
                }
            }
        }
        return pos;
    }
}
