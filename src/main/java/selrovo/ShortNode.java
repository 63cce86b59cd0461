/*
 * A node holding a constant's integer value narrowed to a short, so its high bits are dropped.
 */
package selrovo;

class ShortNode extends NodeWriter {

    ShortNode(int index, ConstantPool cp) {
        value = Short.valueOf((short) cp.getIntegerValue(index));
    }
}
