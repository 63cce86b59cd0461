package selrovo;

// a nested annotation
class ClassNode extends NodeWriter {

    ClassNode(ValueTable nested, ConstantPool cp) {
        value = nested;
    }
}
