/*
 * Parses and re-serializes a class file in the standard layout: magic, versions, constant pool,
 * access flags, this and super indices, interfaces, fields, methods and attributes. The
 * constructor reads the parts in the order write emits them, so a definition read and then written
 * keeps that layout. The constant pool is read first because members and attributes are decoded
 * against it. The accessors return the live lists, so changes made through them show up in what
 * write produces.
 */
package selrovo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassDefinition {
    int minorVersion;
    int majorVersion;
    ConstantPool constantPool;
    int accessFlags;
    int thisIndex;
    int superIndex;
    int[] interfaces;
    ArrayList fields;
    ArrayList methods;
    ArrayList attributes;

    public ClassDefinition(DataInputStream in) throws IOException {
        // 0xCAFEBABE is the class-file magic number; any other value is rejected before anything
        // else is read.
        if (in.readInt() != 0xCAFEBABE)
            throw new IOException("not a class file");
        minorVersion = in.readUnsignedShort();
        majorVersion = in.readUnsignedShort();
        constantPool = new ConstantPool(in);
        accessFlags = in.readUnsignedShort();
        thisIndex = in.readUnsignedShort();
        // The pool is told which entry names this class right after it is read, before any member
        // is parsed.
        constantPool.setThisIndex(thisIndex);
        superIndex = in.readUnsignedShort();
        // Interfaces stay as constant pool indices; their names are resolved only in
        // getInterfaceNames.
        interfaces = new int[in.readUnsignedShort()];
        for (int i = 0; i < interfaces.length; i++)
            interfaces[i] = in.readUnsignedShort();
        fields = readMembers(in);
        methods = readMembers(in);
        attributes = readAttributes(constantPool, in);
    }

    /**
     * Each member is its flags, name index and descriptor index as unsigned 16-bit values,
     * followed by its own attribute table.
     */
    private ArrayList readMembers(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        ArrayList members = new ArrayList(count);
        for (int i = 0; i < count; i++) {
            int flags = in.readUnsignedShort();
            int name = in.readUnsignedShort();
            int descriptor = in.readUnsignedShort();
            members.add(new MemberDescriptor(constantPool, flags, name, descriptor, readAttributes(constantPool, in)));
        }
        return members;
    }

    /**
     * Shared with CodeAttribute, whose nested attributes use the same count-then-entries layout.
     */
    static ArrayList readAttributes(ConstantPool constantPool, DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        ArrayList list = new ArrayList(count);
        for (int i = 0; i < count; i++)
            list.add(Attribute.readAttribute(constantPool, in));
        return list;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(0xCAFEBABE);
        out.writeShort(minorVersion);
        out.writeShort(majorVersion);
        constantPool.write(out);
        out.writeShort(accessFlags);
        out.writeShort(thisIndex);
        out.writeShort(superIndex);
        out.writeShort(interfaces.length);
        for (int i = 0; i < interfaces.length; i++)
            out.writeShort(interfaces[i]);
        writeMembers(fields, out);
        writeMembers(methods, out);
        // The count is written here and writeAttributes is given only the list, the same pairing
        // CodeAttribute.getData uses.
        out.writeShort(attributes.size());
        Attribute.writeAttributes(attributes, out);
    }

    private static void writeMembers(ArrayList members, DataOutputStream out) throws IOException {
        out.writeShort(members.size());
        for (int i = 0; i < members.size(); i++)
            ((MemberDescriptor) members.get(i)).write(out);
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public String getSuperclassName() {
        // Super index 0 means no superclass in the class-file format, and callers get null.
        return superIndex == 0 ? null : constantPool.getClassName(superIndex);
    }

    public String[] getInterfaceNames() {
        String[] names = new String[interfaces.length];
        for (int i = 0; i < interfaces.length; i++)
            names[i] = constantPool.getClassName(interfaces[i]);
        return names;
    }

    public List getFields() {
        return fields;
    }

    public ConstantPool getConstantPool() {
        return constantPool;
    }

    public List getAttributes() {
        return attributes;
    }

    public List getMethods() {
        return methods;
    }
}
