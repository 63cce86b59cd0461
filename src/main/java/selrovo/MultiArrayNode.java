package selrovo;

// an enum constant: its type descriptor and constant name
class MultiArrayNode extends NodeWriter {
    String type;

    MultiArrayNode(int typeIndex, int nameIndex, ConstantPool cp) {
        type = cp.getString(typeIndex);
        value = cp.getString(nameIndex);
    }
}
