/*
 * Writes the low 16 bits of a value big-endian at an index, and putShort makes the same call.
 */
package selrovo;

class ByteUtil {

    static void writeShort(int value, byte[] buf, int index) {
        buf[index] = (byte) (value >>> 8);
        buf[index + 1] = (byte) value;
    }

    static void putShort(int value, byte[] buf, int index) {
        writeShort(value, buf, index);
    }
}
