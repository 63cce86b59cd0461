/*
 * Splits a method's code into blocks and seeds the first block's frame. buildBlocks marks block
 * starts at branch and handler targets, at the instruction after a branch or flow end, and at the
 * bounds of try ranges. It then links each block to its fall-through and branch successors and to
 * the handlers whose range covers its start. Block 0 gets the frame built from the method's
 * descriptor and static flag.
 */
package selrovo;

import java.util.ArrayList;
import java.util.Arrays;

// A run of code entered only at its start, with the frame at its entry.
class BasicBlock implements Slot {
    int start;
    int length;
    int stackSize;
    Pool[] stack;
    int localCount;
    Pool[] locals;
    BasicBlock[] successors;
    BlockLink handlers;
    // >1: always framed; 1: framed after a block that ends the flow; 0: padded; <0: never.
    int frameMode;
    boolean endsFlow;
    private boolean visited;

    BasicBlock(int start, int frameMode) {
        this.start = start;
        this.frameMode = frameMode;
    }

    boolean isVisited() {
        return visited;
    }

    /**
     * Records the entry frame and marks the block visited. The arrays are stored as given, not
     * copied.
     */
    void setFrame(int stackSize, Pool[] stack, int localCount, Pool[] locals) {
        this.stackSize = stackSize;
        this.stack = stack;
        this.localCount = localCount;
        this.locals = locals;
        visited = true;
    }

    // Drops the locals that came out as top at the end of the frame.
    void prepareFrame() {
        // A wide local counts as two slots, so [int, top, top] trims to 1 and [long, top] trims to
        // 2.
        int count = 0;
        for (int i = 0; i < localCount; i++) {
            if (locals[i].getTag() != 0)
                count = locals[i].isWide() ? i + 2 : i + 1;
        }
        localCount = count;
    }

    // The types of the arguments, a long or double followed by top.
    static Pool[] argumentTypes(String descriptor) {
        // Sized by the descriptor length as an upper bound, then trimmed to the real count.
        Pool[] types = Pool.newArray(descriptor.length());
        int count = 0;
        for (int pos = 1; descriptor.charAt(pos) != ')'; pos++) {
            Pool type = FrameWriterBase.typeOf(descriptor, pos);
            types[count++] = type;
            if (type.isWide())
                types[count++] = FrameWriterBase.top;
            // Skips the array prefix and any class name so that the loop's pos++ lands on the next
            // argument. For example, (JI)V gives long, top, int.
            while (descriptor.charAt(pos) == '[')
                pos++;
            if (descriptor.charAt(pos) == 'L')
                pos = descriptor.indexOf(';', pos);
        }
        Pool[] result = Pool.newArray(count);
        System.arraycopy(types, 0, result, 0, count);
        return result;
    }

    static BasicBlock[] buildBlocks(MemberDescriptor member, CodeAttribute attr,
            boolean withHandlers) throws NullFrameException {
        byte[] code = attr.getBytecode();
        int[] table = withHandlers ? attr.getExceptionTable() : new int[0];
        // Has one extra slot so the position after the last instruction can be marked. A value of
        // 2 marks branch or handler targets, 1 marks the instruction after a branch or flow end
        // and try range bounds, and 0 means inside a block.
        int[] mark = new int[code.length + 1];
        for (int pos = 0; pos < code.length; pos += FrameWriterBase.lengthOf(code, pos)) {
            int op = code[pos] & 0xff;
            // jsr, ret, jsr_w and wide ret are rejected with NullFrameException.
            if (op == 168 || op == 169 || op == 201 || op == 196 && (code[pos + 1] & 0xff) == 169)
                throw new NullFrameException("jsr");
            int[] targets = targetsOf(code, pos);
            for (int i = 0; i < targets.length; i++)
                mark[targets[i]] = 2;
            int next = pos + FrameWriterBase.lengthOf(code, pos);
            // A fall-through start is marked 1 only if it is not already marked 2 as a target.
            if ((targets.length > 0 || endsFlow(op)) && mark[next] == 0)
                mark[next] = 1;
        }
        for (int i = 0; i < table.length; i += 4) {
            mark[table[i]] = Math.max(mark[table[i]], 1);
            mark[table[i + 1]] = Math.max(mark[table[i + 1]], 1);
            mark[table[i + 2]] = 2;
        }
        // Offset 0 always starts a block. It keeps mode 2 only when it is also a target, and gets
        // -1 otherwise.
        mark[0] = mark[0] == 2 ? 2 : -1;
        BasicBlock[] at = new BasicBlock[code.length];
        ArrayList list = new ArrayList();
        for (int pos = 0; pos < code.length; pos++) {
            if (mark[pos] != 0) {
                at[pos] = new BasicBlock(pos, mark[pos]);
                list.add(at[pos]);
            }
        }
        BasicBlock[] blocks = (BasicBlock[])list.toArray(new BasicBlock[list.size()]);
        for (int i = 0; i < blocks.length; i++) {
            BasicBlock block = blocks[i];
            int end = i + 1 < blocks.length ? blocks[i + 1].start : code.length;
            block.length = end - block.start;
            int last = block.start;
            // Steps through the block's instructions to reach the last one, whose opcode decides
            // the flow and the successors.
            while (last + FrameWriterBase.lengthOf(code, last) < end)
                last += FrameWriterBase.lengthOf(code, last);
            int op = code[last] & 0xff;
            int[] targets = targetsOf(code, last);
            block.endsFlow = endsFlow(op);
            boolean falls = !block.endsFlow && end < code.length;
            // Successors are ordered with the fall-through first, then the branch targets in
            // targetsOf order.
            block.successors = new BasicBlock[targets.length + (falls ? 1 : 0)];
            if (falls)
                block.successors[0] = at[end];
            for (int j = 0; j < targets.length; j++)
                block.successors[j + (falls ? 1 : 0)] = at[targets[j]];
            // Walking the table backward while prepending keeps the handler list in table order.
            for (int j = table.length - 4; j >= 0; j -= 4) {
                if (block.start >= table[j] && block.start < table[j + 1])
                    block.handlers = new BlockLink(at[table[j + 2]], table[j + 3], block.handlers);
            }
        }
        ConstantPool cp = member.getConstantPool();
        Pool[] locals = Pool.newArray(attr.getMaxLocals());
        Arrays.fill(locals, FrameWriterBase.top);
        int count = 0;
        // Without the static flag (8), slot 0 holds this class's type, which is built with -1
        // inside <init>.
        if ((member.getAccessFlags() & 8) == 0) {
            locals[count++] = member.getName().equals("<init>")
                ? new ObjectType(cp.getThisClassName(), -1) : new ObjectType(cp.getThisClassName());
        }
        Pool[] arguments = argumentTypes(member.getDescriptor());
        System.arraycopy(arguments, 0, locals, count, arguments.length);
        // The stack array is sized to the max stack with depth 0, and locals not taken by this or
        // the arguments stay top.
        blocks[0].setFrame(0, Pool.newArray(attr.getMaxStack()), count + arguments.length, locals);
        return blocks;
    }

    private static boolean endsFlow(int op) {
        return op == 167 || op == 200 || op == 170 || op == 171 || op == 191
            || op >= 172 && op <= 177;
    }

    private static int[] targetsOf(byte[] code, int pos) {
        int op = code[pos] & 0xff;
        if (op >= 153 && op <= 167 || op == 198 || op == 199)
            return new int[] { pos + FrameWriterBase.readShort(code, pos + 1) };
        if (op == 200)
            return new int[] { pos + FrameWriterBase.readInt(code, pos + 1) };
        if (op != 170 && op != 171)
            return new int[0];
        // Uses the same 4-byte alignment as the switch operands. Targets are relative to the
        // opcode, with the default first.
        int base = pos + 4 - pos % 4;
        int count = op == 170 ? FrameWriterBase.readInt(code, base + 8)
            - FrameWriterBase.readInt(code, base + 4) + 1 : FrameWriterBase.readInt(code, base + 4);
        int[] targets = new int[count + 1];
        targets[0] = pos + FrameWriterBase.readInt(code, base);
        for (int i = 1; i <= count; i++)
            targets[i] = pos + FrameWriterBase.readInt(code, op == 170 ? base + 8 + 4 * i : base + 4 + 8 * i);
        return targets;
    }
}
