package selrovo;

import java.util.Map;

class SymbolRewriter extends BytecodeReader {
    ConstantPool symbols;
    Map names;

    SymbolRewriter(byte[] bytecode, ConstantPool cp, Map nameMap) {
        super(bytecode);
        symbols = cp;
        names = nameMap;
    }

    // the type index sits four bytes before the given position
    @Override
    int visitAnnotation(int symbol, int type, int dimensions) throws Exception {
        checkName(symbol - 4, type);
        return super.visitAnnotation(symbol, type, dimensions);
    }

    @Override
    void visitEnumValue(int opcode, int symbol, int type) throws Exception {
        checkName(opcode + 1, symbol);
        super.visitEnumValue(opcode, symbol, type);
    }

    @Override
    void visitClassValue(int opcode, int type) throws Exception {
        checkName(opcode + 1, type);
        super.visitClassValue(opcode, type);
    }

    // Rewrites the index at pos only when the mapped name differs
    private void checkName(int pos, int index) {
        String clazz = symbols.getString(index);
        String remapped = TypeDescriptors.remapClassNames(clazz, names);
        if (clazz.equals(remapped)) {
            return;
        }
        int classRef = symbols.putString(remapped);
        ByteUtil.writeShort(classRef, data, pos);
    }

}
