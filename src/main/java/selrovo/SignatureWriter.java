/*
 * Turns annotation data into a tree of value objects instead of writing bytes. Visits pass their
 * results through shared fields: each constant, enum, class, nested annotation or array sets root,
 * each annotation creates currentValue, and each element pair stores root in currentValue under
 * its name index. Each getter starts one read in the base reader and returns the field that read
 * filled: per-parameter tables, one table per annotation, or the root of a single element value
 * read from position zero.
 */
package selrovo;

class SignatureWriter extends BytecodeReader {
    ConstantPool symbols;
    ValueTable[][] fieldTable;
    ValueTable[] methodTable;
    ValueTable currentValue;
    NodeWriter root;

    SignatureWriter(byte[] bytecode, ConstantPool constants) {
        super(bytecode);
        symbols = constants;
    }

    ValueTable[][] getFieldTable() throws Exception {
        readParameterAnnotations();
        return fieldTable;
    }

    ValueTable[] getMethodTable() throws Exception {
        readAnnotations();
        return methodTable;
    }

    NodeWriter getRoot() throws Exception {
        readElementValue(0);
        return root;
    }

    @Override
    void visitParameterAnnotations(int count, int pos) throws Exception {
        // One row per parameter; each row is whatever methodTable holds once readAnnotationList
        // returns, and visitAnnotations is what replaces methodTable.
        ValueTable[][] values = new ValueTable[count][];
        for (int i = 0; i < count; i++) {
            pos = readAnnotationList(pos);
            values[i] = methodTable;
        }
        fieldTable = values;
    }

    @Override
    int visitAnnotations(int pos, int count) throws Exception {
        ValueTable[] values = new ValueTable[count];
        for (int i = 0; i < count; i++) {
            pos = readAnnotation(pos);
            values[i] = currentValue;
        }
        methodTable = values;
        return pos;
    }

    @Override
    int visitAnnotation(int pos, int typeIndex, int numPairs) throws Exception {
        currentValue = new ValueTable(typeIndex, symbols);
        return super.visitAnnotation(pos, typeIndex, numPairs);
    }

    @Override
    int visitElementValuePair(int pos, int nameIndex) throws Exception {
        // Super is called first so the pair's value has been read and root holds it before it is
        // stored under the name index.
        int n = super.visitElementValuePair(pos, nameIndex);
        currentValue.put(nameIndex, root);
        return n;
    }

    // constant value, selected by its tag character
    @Override
    void visitConstValue(int tag, int constIndex) throws Exception {
        switch (tag) {
            case 'Z':
                root = new BooleanNode(constIndex, symbols);
                break;
            case 'B':
                root = new ByteNode(constIndex, symbols);
                break;
            case 'S':
                root = new ShortNode(constIndex, symbols);
                break;
            case 'C':
                root = new CharNode(constIndex, symbols);
                break;
            case 'I':
                root = new IntNode(constIndex, symbols);
                break;
            case 'J':
                root = new LongNode(constIndex, symbols);
                break;
            case 'F':
                root = new FloatNode(constIndex, symbols);
                break;
            case 'D':
                root = new DoubleNode(constIndex, symbols);
                break;
            case 's':
                root = new StringNode(constIndex, symbols);
                break;
            // Any other tag character ends the read with an exception whose message includes the
            // tag.
            default:
                throw new RuntimeException(message + tag);
        }

        super.visitConstValue(tag, constIndex);
    }

    @Override
    void visitEnumValue(int tagPos, int typeIndex, int constNameIndex) throws Exception {
        root = new MultiArrayNode(typeIndex, constNameIndex, symbols);
        super.visitEnumValue(tagPos, typeIndex, constNameIndex);
    }

    @Override
    void visitClassValue(int tagPos, int classIndex) throws Exception {
        root = new ObjectNode(classIndex, symbols);
        super.visitClassValue(tagPos, classIndex);
    }

    // nested value: the enclosing table is restored afterwards
    @Override
    int visitAnnotationValue(int pos) throws Exception {
        ValueTable enclosing = currentValue;
        pos = super.visitAnnotationValue(pos);
        // After super returns, currentValue is the nested annotation's table, so it is wrapped as
        // root before the outer table is put back; without that restore, later pairs of the outer
        // annotation would land in the nested table.
        root = new ClassNode(currentValue, symbols);
        currentValue = enclosing;
        return pos;
    }

    @Override
    int visitArrayValue(int pos, int count) throws Exception {
        // Each element read overwrites root, so it is copied into entries straight away; root
        // becomes the list only after every element is read, and a count of zero gives the list an
        // empty array.
        ListNode array = new ListNode(symbols);
        NodeWriter[] entries = new NodeWriter[count];

        for (int i = 0; i < count; i++) {
            pos = readElementValue(pos);
            entries[i] = root;
        }

        array.setValues(entries);
        root = array;

        return pos;
    }

    private static final String message = "";
}
