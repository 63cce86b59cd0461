/*
 * Every edit works on the array it shares with the CodeAttribute. insertGap runs in a fixed order.
 * First it rewrites relative offsets on the old array. Then it copies the code around the gap and
 * swaps the new array into both holders. Only after that does it move the exception table and the
 * frame, line and local variable tables, because the frame step reads opcodes from the new array.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A view of a method's Code attribute: bytes read and patched in its live
 * code array, and gaps opened in it.
 */
public class AttributeVariant {
    CodeAttribute code;
    byte[] bytes;

    AttributeVariant(CodeAttribute code) {
        this.code = code;
        bytes = code.getBytecode();
    }

    public CodeAttribute getCodeAttribute() {
        return code;
    }

    public int readU1(int index) {
        return bytes[index] & 255;
    }

    public int readU2(int index) {
        return (bytes[index] & 255) << 8 | bytes[index + 1] & 255;
    }

    int readS4(int index) {
        return readU2(index) << 16 | readU2(index + 2);
    }

    public void writeByte(int value, int index) {
        bytes[index] = (byte) value;
    }

    void writeShort(int value, int index) {
        ByteUtil.writeShort(value, bytes, index);
    }

    void writeS4(int value, int index) {
        writeShort(value >> 16, index);
        writeShort(value, index + 2);
    }

    /**
     * Returns the length of the instruction at {@code pos}.
     */
    int length(int pos) {
        return FrameWriterBase.lengthOf(bytes, pos);
    }

    /**
     * Opens {@code gap} bytes (a multiple of 4, so switch padding holds) at
     * {@code at}, and moves the branches, the exception table and the
     * offsets of the nested tables that reach past it; full frames drop the
     * stack entries of a blanked {@code new}.
     */
    void insertGap(int at, int gap) {
        for (int pos = 0; pos < bytes.length; pos += length(pos)) {
            int op = readU1(pos);
            if (op >= 153 && op <= 168 || op == 198 || op == 199) {
                // Conditional branches, goto and jsr hold a signed 16-bit offset. It is rewritten
                // as the distance from the moved instruction to its moved target.
                writeShort(shift(pos, pos + (short) readU2(pos + 1), at, gap), pos + 1);
            } else if (op == 200 || op == 201) {
                writeS4(shift(pos, pos + readS4(pos + 1), at, gap), pos + 1);
            } else if (op == 170 || op == 171) {
                // (pos + 4) & ~3 is the 4-aligned spot where the default offset starts, so a
                // switch at 5 has it at 8.
                int p = pos + 4 & ~3;
                // tableswitch has high - low + 1 offsets at a step of 4, and lookupswitch has
                // npairs match-offset pairs at a step of 8. Both start at p + 12.
                int n = op == 170 ? readS4(p + 8) - readS4(p + 4) + 1 : readS4(p + 4);
                int step = op == 170 ? 4 : 8;
                writeS4(shift(pos, pos + readS4(p), at, gap), p);
                for (int i = 0, t = p + 12; i < n; i++, t += step) {
                    writeS4(shift(pos, pos + readS4(t), at, gap), t);
                }
            }
        }
        byte[] b = new byte[bytes.length + gap];
        System.arraycopy(bytes, 0, b, 0, at);
        System.arraycopy(bytes, at, b, at + gap, bytes.length - at);
        code.code = bytes = b;
        int[] table = code.getExceptionTable();
        for (int i = 0; i < table.length; i++) {
            // Each entry is four ints. The start, end and handler offsets move, but the catch type
            // index in every fourth slot does not.
            if (i % 4 != 3 && table[i] >= at) {
                table[i] += gap;
            }
        }
        ArrayList list = code.getAttributes();
        for (int i = 0; i < list.size(); i++) {
            Attribute a = (Attribute) list.get(i);
            String name = a.getName();
            byte[] d = a.getData();
            if (name.equals("StackMapTable")) {
                a.setData(shiftFrames(d, at, gap));
            } else if (name.equals("LineNumberTable")) {
                for (int k = 2; k < d.length; k += 4) {
                    ByteUtil.writeShort(move(u2(d, k), at, gap), d, k);
                }
            } else if (name.startsWith("LocalVariable")) {
                // Each entry is 10 bytes, with the start pc first and then the length. Start and
                // end are moved on their own, so a range that spans the gap grows: start 4 and
                // length 10 with a gap of 4 at 8 become start 4 and length 14.
                for (int k = 2; k < d.length; k += 10) {
                    int start = move(u2(d, k), at, gap);
                    int end = move(u2(d, k) + u2(d, k + 2), at, gap);
                    ByteUtil.writeShort(start, d, k);
                    ByteUtil.writeShort(end - start, d, k + 2);
                }
            }
        }
    }

    private static int move(int pc, int at, int gap) {
        return pc >= at ? pc + gap : pc;
    }

    /**
     * A branch at 5 to target 15, with a gap of 4 at 8, gets the offset 19 - 5 = 14.
     */
    private static int shift(int pos, int target, int at, int gap) {
        return move(target, at, gap) - move(pos, at, gap);
    }

    private static int u2(byte[] d, int i) {
        return FrameWriterBase.readShort(d, i) & 0xffff;
    }

    private byte[] shiftFrames(byte[] d, int at, int gap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(d, 0, 2);
        int offset = -1;
        int i = 2;
        while (i < d.length) {
            int type = d[i++] & 255;
            int delta = type < 128 ? type & 63 : u2(d, i);
            i += type < 128 ? 0 : 2;
            // Only the first frame at or past the gap takes the shift, since later deltas are
            // relative to it. A short form is widened to 251 or 247 so the larger delta fits. For
            // example, with the previous frame at 10 and a delta of 5 (a frame at 16), a gap of 4
            // at 12 makes the delta 9.
            if (offset < at && offset + delta + 1 >= at) {
                delta += gap;
                if (type < 128) {
                    type = type < 64 ? 251 : 247;
                }
            }
            offset += delta + 1;
            out.write(type);
            if (type >= 128) {
                out.write(delta >> 8);
                out.write(delta);
            }
            int lists = type == 255 ? 2 : 1;
            // Item count: one for types 64-127 and 247, type - 251 for appends 252-254, and none
            // for same and chop frames. Full frames read their own count from each list.
            int items = type == 247 || type >= 64 && type < 128 ? 1 : type > 251 ? type - 251 : 0;
            while (lists-- > 0) {
                if (type == 255) {
                    items = u2(d, i);
                    i += 2;
                }
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                int kept = items;
                while (items-- > 0) {
                    int tag = d[i++];
                    int info = tag == 8 ? move(u2(d, i), at, gap) : tag == 7 ? u2(d, i) : -1;
                    i += info < 0 ? 0 : 2;
                    // In a full frame, an uninitialized entry is dropped unless its moved offset
                    // still holds a new opcode (187). The list count written afterwards is lowered
                    // to match.
                    if (tag == 8 && type == 255 && readU1(info) != 187) {
                        kept--;
                        continue;
                    }
                    list.write(tag);
                    if (info >= 0) {
                        list.write(info >> 8);
                        list.write(info);
                    }
                }
                if (type == 255) {
                    out.write(kept >> 8);
                    out.write(kept);
                }
                out.writeBytes(list.toByteArray());
            }
        }
        return out.toByteArray();
    }
}
