/*
 * Holds the integer constant at index, cut down to its low byte.
 */
package selrovo;

class ByteNode extends NodeWriter {

    ByteNode(int index, ConstantPool cp) {
        value = Byte.valueOf((byte) cp.getIntegerValue(index));
    }
}
