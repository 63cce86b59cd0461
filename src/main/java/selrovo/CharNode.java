/*
 * Reads the int constant at index from the pool and stores it, narrowed to char, as a boxed
 * Character value.
 */
package selrovo;

class CharNode extends NodeWriter {

    CharNode(int index, ConstantPool cp) {
        value = Character.valueOf((char) cp.getIntegerValue(index));
    }
}
