package selrovo;

/**
 * A member reference whose owner type is given by name and whose access
 * sits at a known offset in the byte code.
 */
public class ObfuscatedRemoteRef extends BaseMemberRef {

    String ownerName;
    int slot;

    private static final String ERROR_MESSAGE;

    // Decodes the message text; every char is XORed with 57 and a key
    // that repeats every seven chars.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 7) {
            case 0:
                key = 80;
                break;
            case 1:
                key = 66;
                break;
            case 2:
                key = 58;
                break;
            case 3:
                key = 37;
                break;
            case 4:
                key = 21;
                break;
            case 5:
                key = 127;
                break;
            default:
                key = 40;
                break;
            }
            chars[i] = (char) (chars[i] ^ (57 ^ key));
            i++;
        }
        ERROR_MESSAGE = new String(chars).intern();
    }

    // ------------------------------------------------------------------------

    protected ObfuscatedRemoteRef(int refIndex, Environment context, Module module, MemberDescriptor member, String name, int slot) {
        super(refIndex, context, module, member);

        this.ownerName = name;
        this.slot = slot;
    }

    @Override
    public Value resolveValue() {
        return super.resolveValue();
    }

    @Override
    public int getSize() {
        return super.getSize();
    }

    @Override
    public String describe() {
        return super.describe();
    }

    // ------------------------------------------------------------------------

    /**
     * Resolves the owner type.
     */
    private Module resolveOwnerType() throws DescriptorException {
        return context.getClassData().findType(ownerName);
    }

    /**
     * Returns the name of the type that owns the member.
     */
    public String getOwnerName() {
        return ownerName;
    }

    // ------------------------------------------------------------------------

    /**
     * Returns the constant pool string named by the reference.
     */
    public String readConstantString() {
        return getConstantPool().getMethodDescriptor(bytecode.readU2(refIndex + 1));
    }

    /**
     * Resolves the constant class.
     */
    public ClassInfo resolveConstantClass()
        throws DescriptorException {

        String descriptor = getConstantPool().getMethodDescriptor(bytecode.readU2(refIndex + 1));
        return resolveOwnerType().resolveClass(descriptor);
    }

    // ------------------------------------------------------------------------

    @Override
    public Module[] getTypes() {
        return super.getTypes();
    }

    // ------------------------------------------------------------------------

    /**
     * Returns how many bytes, starting at the slot, belong to the access
     * and the opcodes that follow it.
     */
    private int computeOperandLength()
        throws LinkageException {

        int op = bytecode.readU1(slot+3);

        if (op == 89) {
            if (bytecode.readU1(slot+4) != 94) {
                return 4;
            }
            if (bytecode.readU1(slot+5) != 88) {
                return 4;
            }
            return 6;
        }

        if (op != 90 || bytecode.readU1(slot+4) != 95) {
            return 3;
        }
        return 5;
    }

    /**
     * Blanks out the original access in the byte code and builds the frame
     * for the referenced member.
     */
    @Override
    public void init(String typeName)
        throws LinkageException {

        context.reset();

        int classIndex = bytecode.readU2(slot+1);
        Attribute[] attributes = createAttributes();
        int operandLength = computeOperandLength();

        // Blank out the bytes of the original access.

        for(int i = slot, e = slot + operandLength; i < e; i++) {
            if (attributes != null) {
                break;
            }
            bytecode.writeByte(0, i);
            if (attributes != null) {
                Attribute.setNotDebug(Attribute.isNotDebug());
            }
        }

        ConstantPool pool = getConstantPool();
        int methodIndex = bytecode.readU2(refIndex+1);
        String descriptor = pool.getMethodDescriptor(methodIndex);

        FrameBuilder builder = new FrameBuilder(context);
        ClassData data = context.getClassData();
        CodeAttribute code = bytecode.getCodeAttribute();

        try {
            Module[] args =
                TypeDescriptors.parseArgumentTypes(descriptor, data);

            Module owner = data.findType(ownerName);
            int maxLocals = code.getMaxLocals();

            builder.setupLocals(
                ownerName, args, true, maxLocals, getOwnerFlags());

            int resultSlot = builder.addType(owner, true);

            builder.addPending(new PendingLink(owner, classIndex, methodIndex));
            validateType(owner, typeName);

            FrameState frame = builder.finish();

            checkArguments(args, true, maxLocals, frame);
            builder.setCode(code, refIndex);
            frame.pushSelf(owner);
            frame.setLocal(resultSlot, owner);
            builder.finishDescriptor(typeName);

            if (attributes != null) {
                return;
            }

            if (operandLength > 3) {
                frame.dropLocal(resultSlot);
            }

            writeFrame(refIndex, frame, 3);
        }
        catch (NameTable x) {
            throw new LinkageException(x);
        }
        catch (DescriptorException x) {
            throw new LinkageException(x);
        }
        catch (FrameException x) {
            throw new LinkageException(ERROR_MESSAGE);
        }
    }
}
