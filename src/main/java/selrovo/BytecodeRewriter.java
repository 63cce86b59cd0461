package selrovo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

class BytecodeRewriter extends BytecodeReader {
    ConstantPool symbols, table;
    Map names;
    ByteArrayOutputStream output;
    CodeEmitter emitter;

    BytecodeRewriter(byte[] bytecode, ConstantPool cp1, ConstantPool cp2, Map nameMap) {
        this(bytecode, cp1, cp2, nameMap, true);
    }

    BytecodeRewriter(byte[] bytecode, ConstantPool cp1, ConstantPool cp2, Map nameMap, boolean buildEmitter) {
        super(bytecode);
        output = new ByteArrayOutputStream();
        if (buildEmitter) emitter = new CodeEmitter(output, cp2);
        symbols = cp1;
        table = cp2;
        names = nameMap;
    }

    byte[] toByteArray() throws IOException {
        emitter.finish();
        return output.toByteArray();
    }

    @Override
    void visitParameterAnnotations(int opcode, int index) throws Exception {
        emitter.writeParameterCount(opcode);
        super.visitParameterAnnotations(opcode, index);
    }

    @Override
    int visitAnnotations(int pos, int high) throws Exception {
        emitter.writeAnnotationCount(high);
        return super.visitAnnotations(pos, high);
    }

    @Override
    int visitAnnotation(int symbol, int type, int dimensions) throws Exception {
        emitter.writeAnnotation(resolveName(type),
                      dimensions);
        return super.visitAnnotation(symbol, type, dimensions);
    }

    @Override
    int visitElementValuePair(int symbol, int type) throws Exception {
        emitter.writePairName(resolveSymbol(type));
        return super.visitElementValuePair(symbol, type);
    }

    @Override
    void visitConstValue(int opcode, int symbol) throws Exception {
        emitter.writeConstValue(opcode, resolveSymbol(symbol));
        super.visitConstValue(opcode, symbol);
    }

    @Override
    void visitEnumValue(int opcode, int type, int dimensions) throws Exception {
        emitter.writeEnumValue(resolveName(type),
                      resolveSymbol(dimensions));
        super.visitEnumValue(opcode, type, dimensions);
    }

    @Override
    void visitClassValue(int opcode, int type) throws Exception {
        emitter.writeClassValue(resolveName(type));
        super.visitClassValue(opcode, type);
    }

    @Override
    int visitAnnotationValue(int symbol) throws Exception {
        emitter.writeAnnotationValue();
        return super.visitAnnotationValue(symbol);
    }

    @Override
    int visitArrayValue(int symbol, int length) throws Exception {
        emitter.writeArrayValue(length);
        return super.visitArrayValue(symbol, length);
    }

    int resolveSymbol(int index) {
        return symbols.copyEntry(index, table, names);
    }

    int resolveName(int classRef) {
        String className = symbols.getString(classRef);

        // Apply the name mapping before adding the name to the target pool
        className = TypeDescriptors.remapClassNames(className, names);

        return table.putString(className);
    }

}
