/*
 * Copies annotation data into a new byte stream while it is read, moving every constant it refers
 * to from the source pool into the target pool. Each visit override first writes its item through
 * the emitter, using indices valid in the target pool, and then calls the base reader so reading
 * goes on. Annotation, enum and class type names pass through the name map before they enter the
 * target pool; other constants are copied by the source pool. Output builds up in an in-memory
 * buffer and is only returned after the emitter is finished.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

class BytecodeRewriter extends BytecodeReader {
    /**
     * symbols is the pool that incoming indices refer to; table is the pool that receives the
     * copied or remapped entries, and the emitter writes over it.
     */
    ConstantPool symbols, table;
    Map names;
    ByteArrayOutputStream output;
    CodeEmitter emitter;

    BytecodeRewriter(byte[] bytecode, ConstantPool source, ConstantPool target, Map nameMap) {
        this(bytecode, source, target, nameMap, true);
    }

    /**
     * When buildEmitter is false the emitter stays null, so a subclass must assign one before any
     * visit or toByteArray runs; the four-argument constructor passes true.
     */
    BytecodeRewriter(byte[] bytecode, ConstantPool source, ConstantPool target, Map nameMap, boolean buildEmitter) {
        super(bytecode);
        output = new ByteArrayOutputStream();
        if (buildEmitter) emitter = new CodeEmitter(output, target);
        symbols = source;
        table = target;
        names = nameMap;
    }

    /**
     * Calls finish on the emitter before copying the buffer, so the returned bytes include
     * whatever finish writes.
     */
    byte[] toByteArray() throws IOException {
        emitter.finish();
        return output.toByteArray();
    }

    @Override
    void visitParameterAnnotations(int count, int pos) throws Exception {
        emitter.writeParameterCount(count);
        super.visitParameterAnnotations(count, pos);
    }

    @Override
    int visitAnnotations(int pos, int count) throws Exception {
        emitter.writeAnnotationCount(count);
        return super.visitAnnotations(pos, count);
    }

    @Override
    int visitAnnotation(int pos, int typeIndex, int numPairs) throws Exception {
        // Annotation types are class names, so they go through resolveName and the name map rather
        // than being copied as plain constants.
        emitter.writeAnnotation(resolveName(typeIndex),
                      numPairs);
        return super.visitAnnotation(pos, typeIndex, numPairs);
    }

    @Override
    int visitElementValuePair(int pos, int nameIndex) throws Exception {
        emitter.writePairName(resolveSymbol(nameIndex));
        return super.visitElementValuePair(pos, nameIndex);
    }

    @Override
    void visitConstValue(int tag, int constIndex) throws Exception {
        emitter.writeConstValue(tag, resolveSymbol(constIndex));
        super.visitConstValue(tag, constIndex);
    }

    @Override
    void visitEnumValue(int tagPos, int typeIndex, int constNameIndex) throws Exception {
        emitter.writeEnumValue(resolveName(typeIndex),
                      resolveSymbol(constNameIndex));
        super.visitEnumValue(tagPos, typeIndex, constNameIndex);
    }

    @Override
    void visitClassValue(int tagPos, int classIndex) throws Exception {
        emitter.writeClassValue(resolveName(classIndex));
        super.visitClassValue(tagPos, classIndex);
    }

    @Override
    int visitAnnotationValue(int pos) throws Exception {
        emitter.writeAnnotationValue();
        return super.visitAnnotationValue(pos);
    }

    @Override
    int visitArrayValue(int pos, int count) throws Exception {
        emitter.writeArrayValue(count);
        return super.visitArrayValue(pos, count);
    }

    /**
     * The source pool copies the entry at index into the target pool, with the name map passed
     * along; the returned value is the index written to the output.
     */
    int resolveSymbol(int index) {
        return symbols.copyEntry(index, table, names);
    }

    int resolveName(int nameIndex) {
        String className = symbols.getString(nameIndex);

        // Apply the name mapping before adding the name to the target pool
        className = TypeDescriptors.remapClassNames(className, names);

        return table.putString(className);
    }

}
