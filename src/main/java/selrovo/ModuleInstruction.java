/*
 * Emits a module reference, either to a ClassFileCompiler after adjusting the operand frame, or
 * straight to a Visitor. The compiler path reads BaseMemberRef's attribute array, checks the
 * scope's slot count against depth, then chooses a frame adjustment from pushIndex.
 */
package selrovo;

class ModuleInstruction implements Operation {
    ModuleInstruction(Module module, int pushIndex, int popIndex, int depth) {
        this.module = module;
        this.pushIndex = pushIndex;
        this.popIndex = popIndex;
        this.depth = depth;
    }

    @Override
    public void emit(ClassFileCompiler compiler, FrameState frame, Scope scope) throws NameTable {
        // The branches below depend on whether this array is null.
        Attribute[] attributes = BaseMemberRef.attributes();
        // On the null path the slot count must equal depth, or a NameTable carrying the decoded
        // message is thrown.
        int count = compiler.countListSlots(scope);
        int value = count;
        int expected = this.depth;
        if (attributes == null) {
            if (value != expected) {
                throw new NameTable(message);
            }
            // The frame gets fresh arrays sized to the slot count, and pushIndex becomes the value
            // compared with 189, then 188.
            compiler.setFrame(scope, new int[count], new int[count], new String[count]);
            frame.push(this.pushIndex);
            value = this.pushIndex;
            expected = 189;
        }

        done:
        {
            if (attributes == null) {
                // A pushIndex of 189 pops popIndex and skips the rest.
                if (value == expected) {
                    frame.pop(this.popIndex);
                    if (attributes == null) {
                        break done;
                    }
                }
                value = this.pushIndex;
                expected = 188;
            }

            // A pushIndex of 188 releases popIndex instead, and on the null path ends here.
            if (value == expected) {
                frame.release(this.popIndex);
                if (attributes == null) {
                    break done;
                }
            }

            // Any other pushIndex lands here: for example, depth 3 gives pop(popIndex),
            // release(3), adjust(-2).
            frame.pop(this.popIndex);
            frame.release(this.depth);
            frame.adjust(1 - this.depth);
        }

        compiler.visitModule(this.module);
    }

    @Override
    public void emit(Visitor visitor, Scope scope) throws NameTable {
        // Only forwards the module, with no slot check or frame change.
        visitor.visitModule(this.module);
    }

    Module module;
    int pushIndex;
    int popIndex;
    int depth;
    private static final String message;

    // Decodes the message used when the slot count does not match.
    static {
        // Each pass XORs one character with seed ^ mask, the mask picked by index % 7, and the
        // result is interned once index reaches length.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int seed = 69;
        boolean decode = 0 < length && length <= 1;

        while (true) {
            if (decode) {
                int position = index;
                while (true) {
                    int mask;
                    switch (index % 7) {
                        case 0 -> mask = 12;
                        case 1 -> mask = 31;
                        case 2 -> mask = 116;
                        case 3 -> mask = 57;
                        case 4 -> mask = 116;
                        case 5 -> mask = 12;
                        default -> mask = 76;
                    }

                    chars[position] = (char) (chars[position] ^ (seed ^ mask));
                    ++index;
                    if (seed != 0) {
                        break;
                    }
                    position = seed;
                }

                decode = false;
                continue;
            }

            if (length <= index) {
                message = (new String(chars)).intern();
                break;
            }

            decode = true;
        }
    }
}
