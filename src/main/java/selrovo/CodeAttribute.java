/*
 * Decoded view of a method's Code attribute. setData parses the raw bytes into max stack, max
 * locals, bytecode, the exception table and nested attributes. getData rebuilds the bytes from
 * those fields and stores them back in data, so edits to the fields reach the output through write
 * or getSize. Both methods must keep the same layout.
 */
package selrovo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CodeAttribute extends Attribute {
    int maxStack;
    int maxLocals;
    byte[] code;
    int[] exceptionTable;
    ArrayList attributes;

    CodeAttribute(Attribute attribute) {
        super(attribute.getConstantPool(), attribute.nameIndex, attribute.getData());
        // Parses the bytes taken over from the generic attribute into the typed fields.
        setData(data);
    }

    public void setData(byte[] data) {
        this.data = data;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            maxStack = in.readUnsignedShort();
            maxLocals = in.readUnsignedShort();
            code = new byte[in.readInt()];
            in.readFully(code);
            // Each handler is four unsigned shorts (start pc, end pc, handler pc, catch type), so
            // the flat array holds the count times 4.
            exceptionTable = new int[in.readUnsignedShort() * 4];
            for (int i = 0; i < exceptionTable.length; i++)
                exceptionTable[i] = in.readUnsignedShort();
            attributes = ClassDefinition.readAttributes(constantPool, in);
        } catch (IOException e) {
            // Truncated or malformed data surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public int getMaxStack() {
        return maxStack;
    }

    public int getMaxLocals() {
        return maxLocals;
    }

    public byte[] getBytecode() {
        return code;
    }

    public int[] getExceptionTable() {
        return exceptionTable;
    }

    public ArrayList getAttributes() {
        return attributes;
    }

    public byte[] getData() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(maxStack);
            out.writeShort(maxLocals);
            out.writeInt(code.length);
            out.write(code);
            // Divides back to the handler count, which needs the array length to be a multiple of
            // 4.
            out.writeShort(exceptionTable.length / 4);
            for (int i = 0; i < exceptionTable.length; i++)
                out.writeShort(exceptionTable[i]);
            out.writeShort(attributes.size());
            Attribute.writeAttributes(attributes, out);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        return data = bytes.toByteArray();
    }

    public int getSize() {
        // 6 covers the attribute header, a 2-byte name index plus a 4-byte length; e.g. 30 data
        // bytes give 36.
        return 6 + getData().length;
    }

    void write(DataOutputStream out) throws IOException {
        // Refreshes data from the fields first, so the superclass writes the current bytes.
        getData();
        super.write(out);
    }
}
