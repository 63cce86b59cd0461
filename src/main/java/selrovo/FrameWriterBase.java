/*
 * Each call to execute decodes the opcode at a position, pops and pushes Pool types on the stack
 * array, reads field, method and class operands from the constant pool, and returns the
 * instruction length so a caller can step to the next one. Long and double values take two
 * entries, the second being top. lengthOf takes lengths from a table or, for switch and wide
 * forms, from their operands. A constructor call on an uninitialised receiver rewrites every alias
 * of it in the stack and locals.
 */
package selrovo;

// The state of the stack and the locals while a method's code is walked,
// and the effect of each instruction on it.
public class FrameWriterBase {
    /**
     * Filler for the second half of a long or double, on the stack and in locals.
     */
    static final Pool top = new ObjectType("top", 'T', null, 1);

    // The length of each instruction from its opcode; 0 where it depends
    // on the operands (switches, wide).
    private static final String LENGTHS = "1111111111111111232332222211111111111111111111111111112222211111111111111111111111111111111111111111111111111111111111111111111111113111111111111111111113333333333333333200111111333333355323113311043355";

    protected Pool[] stack;
    protected int stackSize;
    protected Pool[] locals;
    protected ConstantPool constantPool;
    protected ClassData context;

    FrameWriterBase(ClassData context, ConstantPool cp, int maxStack, int maxLocals,
            Pool[] arguments) {
        this.context = context;
        this.constantPool = cp;
        stack = Pool.newArray(maxStack);
        locals = Pool.newArray(maxLocals);
    }

    protected FrameWriterBase(FrameWriterBase parent) {
        context = parent.context;
        constantPool = parent.constantPool;
        stack = Pool.newArray(parent.stack.length);
        locals = Pool.newArray(parent.locals.length);
    }

    static int lengthOf(byte[] code, int pos) {
        int op = code[pos] & 0xff;
        // Switch operands align to a multiple of four; at pos 5, pad is 2, so they start at 8.
        int pad = 3 - pos % 4;
        if (op == 170)
            return 13 + pad + 4 * (readInt(code, pos + pad + 9) - readInt(code, pos + pad + 5) + 1);
        if (op == 171)
            return 9 + pad + 8 * readInt(code, pos + pad + 5);
        if (op == 196)
            return (code[pos + 1] & 0xff) == 132 ? 6 : 4;
        return LENGTHS.charAt(op) - '0';
    }

    static int readShort(byte[] code, int pos) {
        return (short)((code[pos] & 0xff) << 8 | code[pos + 1] & 0xff);
    }

    static int readInt(byte[] code, int pos) {
        return (code[pos] & 0xff) << 24 | (code[pos + 1] & 0xff) << 16
            | (code[pos + 2] & 0xff) << 8 | code[pos + 3] & 0xff;
    }

    // The type of the descriptor starting at 'pos'.
    static Pool typeOf(String descriptor, int pos) {
        // Characters other than F, J, D, L and [ give INT; names use dots instead of slashes.
        switch (descriptor.charAt(pos)) {
        case 'F': return Module.FLOAT;
        case 'J': return Module.LONG;
        case 'D': return Module.DOUBLE;
        case 'L': return new ObjectType(descriptor.substring(pos + 1,
                descriptor.indexOf(';', pos)).replace('/', '.'));
        case '[':
            int end = pos;
            while (descriptor.charAt(end) == '[')
                end++;
            end = descriptor.charAt(end) == 'L' ? descriptor.indexOf(';', end) : end;
            return new ObjectType(descriptor.substring(pos, end + 1).replace('/', '.'));
        default: return Module.INT;
        }
    }

    private void push(Pool type) {
        stack[stackSize++] = type;
        if (type.isWide())
            stack[stackSize++] = top;
    }

    private static Pool kind(int index) {
        return index == 0 ? Module.INT : index == 1 ? Module.LONG
            : index == 2 ? Module.FLOAT : index == 3 ? Module.DOUBLE : null;
    }

    private static int size(Pool type) {
        return type.isWide() ? 2 : 1;
    }

    private void load(int index, boolean wide) {
        // Wide loads add a top entry rather than copying locals[index+1].
        stack[stackSize++] = locals[index];
        if (wide)
            stack[stackSize++] = top;
    }

    private void store(int index, boolean wide) {
        if (wide) {
            // Drops the top filler first and marks the local after index as top.
            stackSize--;
            locals[index + 1] = top;
        }
        locals[index] = stack[--stackSize];
    }

    private void invoke(String descriptor, boolean receiver, boolean init) {
        stackSize -= BasicBlock.argumentTypes(descriptor).length;
        if (receiver) {
            Pool self = UninitializedType.valueOf(stack[--stackSize]);
            // For <init> on a receiver whose tag is not 7, every matching stack and local entry
            // becomes an ObjectType of the same name, so copies made earlier by duplication are
            // updated too.
            if (init && self.getTag() != 7) {
                Pool made = new ObjectType(((ObjectType)self).getName());
                for (int i = 0; i < stackSize; i++)
                    if (self.matches(stack[i]))
                        stack[i] = made;
                for (int i = 0; i < locals.length; i++)
                    if (self.matches(locals[i]))
                        locals[i] = made;
            }
        }
        int end = descriptor.indexOf(')') + 1;
        // The return type starts after ')'; V pushes nothing.
        if (descriptor.charAt(end) != 'V')
            push(typeOf(descriptor, end));
    }

    private void ldc(int index) {
        switch (constantPool.getTag(index)) {
        case ConstantPool.INTEGER_TAG: push(Module.INT); break;
        case ConstantPool.FLOAT_TAG: push(Module.FLOAT); break;
        case ConstantPool.LONG_TAG: push(Module.LONG); break;
        case ConstantPool.DOUBLE_TAG: push(Module.DOUBLE); break;
        case ConstantPool.CLASS_TAG: push(new ObjectType("java.lang.Class")); break;
        case ConstantPool.STRING_TAG: push(new ObjectType("java.lang.String")); break;
        case ConstantPool.METHOD_HANDLE_TAG: push(new ObjectType("java.lang.invoke.MethodHandle")); break;
        default: push(new ObjectType("java.lang.invoke.MethodType"));
        }
    }

    // Applies the instruction at 'pos' and returns its length.
    int execute(int pos, byte[] code) throws FrameException {
        int op = code[pos] & 0xff;
        // Operands are read ahead, with 0 past the end; ref is the unsigned two-byte operand.
        int index = pos + 1 < code.length ? code[pos + 1] & 0xff : 0;
        int ref = pos + 2 < code.length ? index << 8 | code[pos + 2] & 0xff : 0;
        if (op == 1) {
            push(NullType.NULL);
        } else if (op <= 8 && op > 1 || op == 16 || op == 17) {
            push(Module.INT);
        } else if (op >= 9 && op <= 15) {
            push(kind(op <= 10 ? 1 : op <= 13 ? 2 : 3));
        } else if (op >= 18 && op <= 20) {
            ldc(op == 18 ? index : ref);
        } else if (op >= 21 && op <= 25) {
            load(index, op == 22 || op == 24);
        } else if (op >= 26 && op <= 45) {
            // (op-26)%4 is the slot and the block of four picks the kind; odd blocks are wide, so
            // 31 loads slot 1 as wide.
            load((op - 26) % 4, (op - 26) / 4 % 2 == 1);
        } else if (op >= 46 && op <= 53) {
            stackSize -= 2;
            // After popping array and index, stack[stackSize] is the array, whose element type 50
            // pushes.
            push(op == 50 ? UninitializedType.elementOf(stack[stackSize])
                : op <= 49 ? kind(op - 46) : Module.INT);
        } else if (op >= 54 && op <= 58) {
            store(index, op == 55 || op == 57);
        } else if (op >= 59 && op <= 78) {
            store((op - 59) % 4, (op - 59) / 4 % 2 == 1);
        } else if (op >= 79 && op <= 86) {
            stackSize -= op == 80 || op == 82 ? 4 : 3;
        } else if (op == 87 || op == 88) {
            stackSize -= op - 86;
        } else if (op >= 89 && op <= 94) {
            // n entries are duplicated x entries down: shift the top n+x up by n, then copy the
            // top n beneath. Op 90 turns [a,b] into [b,a,b].
            int n = op < 92 ? 1 : 2, x = (op - 89) % 3;
            System.arraycopy(stack, stackSize - n - x, stack, stackSize - x, n + x);
            System.arraycopy(stack, stackSize, stack, stackSize - n - x, n);
            stackSize += n;
        } else if (op == 95) {
            Pool first = stack[stackSize - 1];
            stack[stackSize - 1] = stack[stackSize - 2];
            stack[stackSize - 2] = first;
        } else if (op >= 96 && op <= 119) {
            Pool type = kind((op - 96) % 4);
            // The kind repeats every four opcodes; from 116 one operand is popped, below it two.
            stackSize -= op >= 116 ? size(type) : 2 * size(type);
            push(type);
        } else if (op >= 120 && op <= 131) {
            Pool type = kind(op % 2);
            // Even opcodes are INT, odd LONG; below 126 the second operand is one entry.
            stackSize -= op < 126 ? size(type) + 1 : 2 * size(type);
            push(type);
        } else if (op >= 133 && op <= 147) {
            // Source and result types come from parallel strings indexed by op-133, so 136 pops J
            // and pushes I.
            stackSize -= size(typeOf("IIIJJJFFFDDDIII", op - 133));
            push(typeOf("JFDIFDIJDIJFIII", op - 133));
        } else if (op >= 148 && op <= 152) {
            // 148, 151 and 152 pop four entries; 149 and 150 pop two.
            stackSize -= op == 148 || op >= 151 ? 4 : 2;
            push(Module.INT);
        } else if (op >= 153 && op <= 158 || op == 198 || op == 199
                || op == 170 || op == 171 || op == 194 || op == 195) {
            stackSize--;
        } else if (op >= 159 && op <= 166) {
            stackSize -= 2;
        } else if (op >= 172 && op <= 177 || op == 191) {
            stackSize = 0;
        } else if (op >= 178 && op <= 181) {
            Pool type = typeOf(constantPool.getFieldDescriptor(ref), 0);
            // 180 and 181 also pop the object; even opcodes push the field type, odd ones pop it.
            if (op == 180 || op == 181)
                stackSize--;
            if (op % 2 == 0)
                push(type);
            else
                stackSize -= size(type);
        } else if (op >= 182 && op <= 185) {
            // Only 184 lacks a receiver, and only 183 calling <init> initialises it.
            invoke(op == 185 ? constantPool.getInterfaceMethodDescriptor(ref)
                    : constantPool.getMethodDescriptor(ref), op != 184,
                op == 183 && constantPool.getMethodName(ref).equals("<init>"));
        } else if (op == 186) {
            invoke(constantPool.getUtf8Value(constantPool.getNameAndTypeDescriptorIndex(
                constantPool.getInvokeDynamicNameAndTypeIndex(ref))), false, false);
        } else if (op == 187) {
            push(new ObjectType(constantPool.getClassName(ref), pos));
        } else if (op == 188) {
            stackSize--;
            // Operand byte minus 4 indexes ZCFDBSIJ, so 10 gives [I.
            push(new ObjectType("[" + "ZCFDBSIJ".charAt(code[pos + 1] - 4)));
        } else if (op == 189) {
            stackSize--;
            String name = constantPool.getClassName(ref);
            // Array class names gain one more '['; others become [L...;.
            push(new ObjectType(name.startsWith("[") ? "[" + name : "[L" + name + ";"));
        } else if (op == 190 || op == 193) {
            stackSize--;
            push(Module.INT);
        } else if (op == 192) {
            stackSize--;
            push(new ObjectType(constantPool.getClassName(ref)));
        } else if (op == 196 && index != 132) {
            // index holds the wrapped opcode and the next two bytes the slot; 132 falls through
            // with no effect.
            int slot = (code[pos + 2] & 0xff) << 8 | code[pos + 3] & 0xff;
            if (index <= 25)
                load(slot, index == 22 || index == 24);
            else
                store(slot, index == 55 || index == 57);
        } else if (op == 197) {
            // Pops one entry per dimension given by the fourth byte.
            stackSize -= code[pos + 3] & 0xff;
            push(new ObjectType(constantPool.getClassName(ref)));
        }
        return lengthOf(code, pos);
    }
}
