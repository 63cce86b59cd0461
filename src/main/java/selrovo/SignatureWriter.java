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
    void visitParameterAnnotations(int returnType, int fieldCount) throws Exception {
        ValueTable[][] values = new ValueTable[returnType][];
        for (int i = 0; i < returnType; i++) {
            fieldCount = readAnnotationList(fieldCount);
            values[i] = methodTable;
        }
        fieldTable = values;
    }

    @Override
    int visitAnnotations(int methodCount, int paramCount) throws Exception {
        ValueTable[] values = new ValueTable[paramCount];
        for (int i = 0; i < paramCount; i++) {
            methodCount = readAnnotation(methodCount);
            values[i] = currentValue;
        }
        methodTable = values;
        return methodCount;
    }

    @Override
    int visitAnnotation(int prop, int entrySize, int paramCount) throws Exception {
        currentValue = new ValueTable(entrySize, symbols);
        return super.visitAnnotation(prop, entrySize, paramCount);
    }

    @Override
    int visitElementValuePair(int field, int paramType) throws Exception {
        int n = super.visitElementValuePair(field, paramType);
        currentValue.put(paramType, root);
        return n;
    }

    // constant value, selected by its tag character
    @Override
    void visitConstValue(int typeCode, int point) throws Exception {
        ConstantPool cp = symbols;

        switch (typeCode) {
            case 'Z':
                root = new BooleanNode(point, cp);
                break;
            case 'B':
                root = new ByteNode(point, cp);
                break;
            case 'S':
                root = new ShortNode(point, cp);
                break;
            case 'C':
                root = new CharNode(point, cp);
                break;
            case 'I':
                root = new IntNode(point, cp);
                break;
            case 'J':
                root = new LongNode(point, cp);
                break;
            case 'F':
                root = new FloatNode(point, cp);
                break;
            case 'D':
                root = new DoubleNode(point, cp);
                break;
            case 's':
                root = new StringNode(point, cp);
                break;
            default:
                throw new RuntimeException(message + typeCode);
        }

        super.visitConstValue(typeCode, point);
    }

    @Override
    void visitEnumValue(int typeCode, int point, int dimensions) throws Exception {
        root = new MultiArrayNode(point, dimensions, symbols);
        super.visitEnumValue(typeCode, point, dimensions);
    }

    @Override
    void visitClassValue(int typeCode, int point) throws Exception {
        root = new ObjectNode(point, symbols);
        super.visitClassValue(typeCode, point);
    }

    // nested value: the enclosing table is restored afterwards
    @Override
    int visitAnnotationValue(int value) throws Exception {
        ValueTable point = currentValue;
        value = super.visitAnnotationValue(value);
        root = new ClassNode(currentValue, symbols);
        currentValue = point;
        return value;
    }

    @Override
    int visitArrayValue(int methodCount, int paramCount) throws Exception {
        ListNode array = new ListNode(symbols);
        NodeWriter[] entries = new NodeWriter[paramCount];

        for (int i = 0; i < paramCount; i++) {
            methodCount = readElementValue(methodCount);
            entries[i] = root;
        }

        array.setValues(entries);
        root = array;

        return methodCount;
    }

    private static final String message = "";
}
