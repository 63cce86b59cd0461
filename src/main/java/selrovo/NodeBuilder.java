/*
 * Splits a method's bytecode into basic blocks and links them into a control-flow graph of
 * DependencyNode objects. A first pass marks leaders: offset 0, exception-table offsets, branch
 * targets, and the instruction after any branch or any instruction that does not fall through.
 * Then one node is made per leader, and a second pass records each block's end and its successor
 * links. Finally each block starting inside a protected range gets an edge to that range's
 * handler.
 */
package selrovo;

import java.util.ArrayList;

class NodeBuilder {
    NodeBuilder(DependencyResolver resolver) {
    }

    DependencyNode[] build(MemberDescriptor member) throws FrameException {
        CodeAttribute attr = member.getCodeAttribute();
        if (null == attr) {
            return null;
        }
        byte[] code = attr.getBytecode();
        int[] handlers = attr.getExceptionTable();
        // The extra slot lets the offset just past the last instruction be marked without a bounds
        // check.
        boolean[] leader = new boolean[code.length + 1];
        leader[0] = true;
        // The table holds four ints per entry; the first three become leaders and the fourth is
        // skipped.
        for (int i = 0; i < handlers.length; i += 4) {
            leader[handlers[i]] = leader[handlers[i + 1]] = leader[handlers[i + 2]] = true;
        }
        ArrayList targets = new ArrayList();
        for (int pc = 0; pc < code.length; targets.clear()) {
            int next = scan(code, pc, targets);
            // An instruction that branches or does not fall through ends its block, so the
            // instruction after it starts a new one.
            if (!targets.isEmpty() || !falls(code[pc] & 0xff)) {
                leader[next] = true;
            }
            for (int i = 0; i < targets.size(); i++) {
                leader[((Integer)targets.get(i)).intValue()] = true;
            }
            pc = next;
        }
        DependencyNode[] at = new DependencyNode[code.length];
        ArrayList nodes = new ArrayList();
        for (int pc = 0; pc < code.length; pc++) {
            if (leader[pc]) {
                at[pc] = new DependencyNode(pc);
                nodes.add(at[pc]);
            }
        }
        DependencyNode current = null;
        // Offset 0 is always a leader from the first pass, so current is set before its first use.
        for (int pc = 0; pc < code.length; targets.clear()) {
            if (leader[pc]) {
                current = at[pc];
            }
            int next = scan(code, pc, targets);
            if (leader[next]) {
                current.end = next;
                // Only instructions that can fall through link to the next block; the bound check
                // skips the past-the-end slot.
                if (next < code.length && falls(code[pc] & 0xff)) {
                    current.link(at[next]);
                }
            }
            for (int i = 0; i < targets.size(); i++) {
                current.link(at[((Integer)targets.get(i)).intValue()]);
            }
            pc = next;
        }
        for (int i = 0; i < handlers.length; i += 4) {
            for (int j = 0; j < nodes.size(); j++) {
                DependencyNode n = (DependencyNode)nodes.get(j);
                // A block is covered when its start lies in the half-open range from the first
                // value up to but not including the second; the block's end is not checked.
                if (n.start >= handlers[i] && n.start < handlers[i + 1]) {
                    n.addEdge(at[handlers[i + 2]]);
                }
            }
        }
        return (DependencyNode[])nodes.toArray(new DependencyNode[nodes.size()]);
    }

    /**
     * False for the listed opcodes, after which this code treats execution as not reaching the
     * following instruction.
     */
    private static boolean falls(int op) {
        return !(op == 167 || op == 169 || op == 170 || op == 171 || op == 191 || op == 200
                || (op >= 172 && op <= 177));
    }

    private static int scan(byte[] code, int pc, ArrayList targets) {
        int op = code[pc] & 0xff;
        // Opcodes 153–168, 198 and 199 take a two-byte offset relative to pc, and 200 and 201 take
        // a four-byte one.
        if ((op >= 153 && op <= 168) || op == 198 || op == 199) {
            targets.add(Integer.valueOf(pc + FrameWriterBase.readShort(code, pc + 1)));
        } else if (op == 200 || op == 201) {
            targets.add(Integer.valueOf(pc + FrameWriterBase.readInt(code, pc + 1)));
        } else if (op == 170 || op == 171) {
            // Rounds the byte after the opcode up to a multiple of four: pc 5 gives p 8, skipping
            // the padding bytes.
            int p = (pc + 4) & ~3;
            targets.add(Integer.valueOf(pc + FrameWriterBase.readInt(code, p)));
            // The int at p is the default offset. For 170 the count is the value at p+8 minus the
            // value at p+4 plus one, so 1 and 3 give 3 offsets at p+12, p+16 and p+20. For 171 the
            // count is read at p+4, with offsets every 8 bytes starting at p+12.
            int n = op == 170 ? FrameWriterBase.readInt(code, p + 8) - FrameWriterBase.readInt(code, p + 4) + 1
                    : FrameWriterBase.readInt(code, p + 4);
            for (int i = 0; i < n; i++) {
                targets.add(Integer.valueOf(pc + FrameWriterBase.readInt(code, p + 12 + (op == 170 ? 4 : 8) * i)));
            }
        }
        // lengthOf supplies the full instruction size, so the returned offset is where the next
        // instruction starts.
        return pc + FrameWriterBase.lengthOf(code, pc);
    }
}
