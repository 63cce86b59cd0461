/*
 * Builds a StackMapTable attribute. Each write method appends one frame, in the compact or
 * extended form its delta allows, and counts it. toAttribute then puts that count in front as a
 * u2.
 */
package selrovo;

import java.io.ByteArrayOutputStream;

class ByteVector {
    private ByteArrayOutputStream out;
    private int count;

    ByteVector(int size) {
        out = new ByteArrayOutputStream(size);
    }

    private void putShort(int value) {
        out.write(value >>> 8);
        out.write(value);
    }

    private void putTypes(int[] tags, int[] infos) {
        for (int i = 0; i < tags.length; i++) {
            out.write(tags[i]);
            // Only object (7) and uninitialized (8) types carry a u2, which is a constant pool
            // index or a code offset.
            if (tags[i] == 7 || tags[i] == 8)
                putShort(infos[i]);
        }
    }

    void writeSameFrame(int delta) {
        // Deltas up to 63 fit in the frame type byte. Larger ones use the extended form 251
        // followed by a u2 delta.
        if (delta <= 63) {
            out.write(delta);
        } else {
            out.write(251);
            putShort(delta);
        }
        count++;
    }

    void writeSameLocals1StackItemFrame(int delta, int tag, int info) {
        if (delta <= 63) {
            out.write(64 + delta);
        } else {
            out.write(247);
            putShort(delta);
        }
        putTypes(new int[] { tag }, new int[] { info });
        count++;
    }

    void writeChopFrame(int delta, int chopped) {
        // Chopping 1 to 3 locals gives types 250 down to 248.
        out.write(251 - chopped);
        putShort(delta);
        count++;
    }

    void writeAppendFrame(int delta, int[] tags, int[] infos) {
        // Appending 1 to 3 locals gives types 252 to 254.
        out.write(251 + tags.length);
        putShort(delta);
        putTypes(tags, infos);
        count++;
    }

    void writeFullFrame(int delta, int[] localTags, int[] localInfos,
            int[] stackTags, int[] stackInfos) {
        out.write(255);
        putShort(delta);
        putShort(localTags.length);
        putTypes(localTags, localInfos);
        putShort(stackTags.length);
        putTypes(stackTags, stackInfos);
        count++;
    }

    StackMapAttribute toAttribute(ConstantPool cp) {
        byte[] frames = out.toByteArray();
        byte[] data = new byte[frames.length + 2];
        ByteUtil.putShort(count, data, 0);
        System.arraycopy(frames, 0, data, 2, frames.length);
        return new StackMapAttribute(cp, data);
    }
}
