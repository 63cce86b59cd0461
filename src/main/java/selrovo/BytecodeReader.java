/*
 * Walks annotation data laid out as in a class file, over a byte array. Each read method returns
 * the position just past what it parsed. The visit methods are hooks that here only recurse or do
 * nothing, so a subclass can override them to act on type, name and constant indexes while the
 * read methods keep the positions right.
 */
package selrovo;

class BytecodeReader {
    byte[] data;

    BytecodeReader(byte[] data) {
        this.data = data;
    }

    int u1(int pos) {
        return data[pos] & 0xFF;
    }

    int u2(int pos) {
        return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
    }

    int readAnnotations() throws Exception {
        return readAnnotationList(0);
    }

    void readParameterAnnotations() throws Exception {
        // The parameter count is a u1 at 0, and the annotation lists follow from position 1.
        visitParameterAnnotations(u1(0), 1);
    }

    int readAnnotationList(int pos) throws Exception {
        return visitAnnotations(pos + 2, u2(pos));
    }

    int readAnnotation(int pos) throws Exception {
        // An annotation is a u2 type index and a u2 pair count, followed by the pairs from pos +
        // 4.
        return visitAnnotation(pos + 4, u2(pos), u2(pos + 2));
    }

    int readElementValuePair(int pos) throws Exception {
        return visitElementValuePair(pos + 2, u2(pos));
    }

    int readElementValue(int pos) throws Exception {
        // Tag 'e' carries two u2 indexes (5 bytes in all), while 'c' and plain constants carry one
        // (3 bytes). '@' holds a nested annotation, and '[' holds a u2 count followed by that many
        // values.
        int tag = u1(pos);
        switch (tag) {
            case 'e':
                visitEnumValue(pos, u2(pos + 1), u2(pos + 3));
                return pos + 5;
            case 'c':
                visitClassValue(pos, u2(pos + 1));
                return pos + 3;
            case '@':
                return visitAnnotationValue(pos + 1);
            case '[':
                return visitArrayValue(pos + 3, u2(pos + 1));
            default:
                visitConstValue(tag, u2(pos + 1));
                return pos + 3;
        }
    }

    void visitParameterAnnotations(int count, int pos) throws Exception {
        for (int i = 0; i < count; i++) {
            pos = readAnnotationList(pos);
        }
    }

    int visitAnnotations(int pos, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            pos = readAnnotation(pos);
        }
        return pos;
    }

    int visitAnnotation(int pos, int typeIndex, int numPairs) throws Exception {
        for (int i = 0; i < numPairs; i++) {
            pos = readElementValuePair(pos);
        }
        return pos;
    }

    int visitElementValuePair(int pos, int nameIndex) throws Exception {
        return readElementValue(pos);
    }

    void visitConstValue(int tag, int constIndex) throws Exception {
    }

    void visitEnumValue(int tagPos, int typeIndex, int constNameIndex) throws Exception {
    }

    void visitClassValue(int tagPos, int classIndex) throws Exception {
    }

    int visitAnnotationValue(int pos) throws Exception {
        return readAnnotation(pos);
    }

    int visitArrayValue(int pos, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            pos = readElementValue(pos);
        }
        return pos;
    }
}
