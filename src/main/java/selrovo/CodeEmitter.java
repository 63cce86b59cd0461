/*
 * Writes annotation data field by field in class-file element_value order to a stream. Each method
 * writes one fixed-width piece, so the caller must call them in layout order, e.g.
 * writeAnnotation(type, 2) followed by two pair names each with its value, and then finish to
 * flush.
 */
package selrovo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CodeEmitter {
    DataOutputStream out;

    CodeEmitter(OutputStream output, ConstantPool cp) {
        out = new DataOutputStream(output);
    }

    void finish() throws IOException {
        out.flush();
    }

    void writeParameterCount(int count) throws IOException {
        // Written as a single byte, so only the low 8 bits of the count are kept.
        out.writeByte(count);
    }

    void writeAnnotationCount(int count) throws IOException {
        out.writeShort(count);
    }

    void writeAnnotation(int typeIndex, int numPairs) throws IOException {
        out.writeShort(typeIndex);
        out.writeShort(numPairs);
    }

    void writePairName(int nameIndex) throws IOException {
        out.writeShort(nameIndex);
    }

    void writeConstValue(int tag, int index) throws IOException {
        out.writeByte(tag);
        out.writeShort(index);
    }

    void writeEnumValue(int typeIndex, int constNameIndex) throws IOException {
        // 'e' tags an enum constant: the type descriptor index, then the constant name index.
        out.writeByte('e');
        out.writeShort(typeIndex);
        out.writeShort(constNameIndex);
    }

    void writeClassValue(int index) throws IOException {
        out.writeByte('c');
        out.writeShort(index);
    }

    void writeAnnotationValue() throws IOException {
        // Writes only the '@' tag; the nested annotation's header and pairs follow through
        // writeAnnotation.
        out.writeByte('@');
    }

    void writeArrayValue(int count) throws IOException {
        // '[' tags an array, and count element values must follow.
        out.writeByte('[');
        out.writeShort(count);
    }
}
