/*
 * Represents one field or method of a class file as its access flags, its constant-pool indexes
 * for name and descriptor, and its attribute list. Names are resolved through the shared
 * ConstantPool, and write emits the values in the same order they are held. getCodeAttribute turns
 * a generic attribute named Code into a CodeAttribute in place, so later calls find the typed
 * instance.
 */
package selrovo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MemberDescriptor {
    ConstantPool constantPool;
    int accessFlags;
    int nameIndex;
    int descriptorIndex;
    /**
     * Raw list of Attribute objects; getCodeAttribute may replace an element, so the list changes
     * after construction.
     */
    ArrayList attributes;

    public MemberDescriptor(ConstantPool constantPool, int accessFlags, int nameIndex, int descriptorIndex, ArrayList attributes) {
        this.constantPool = constantPool;
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
        this.attributes = attributes;
    }

    public String getName() {
        return constantPool.getUtf8Value(nameIndex);
    }

    public String getDescriptor() {
        return constantPool.getUtf8Value(descriptorIndex);
    }

    public int getFlags() {
        return accessFlags;
    }

    public int getAccessFlags() {
        return accessFlags;
    }

    public ConstantPool getConstantPool() {
        return constantPool;
    }

    /**
     * Returns the first attribute that is already a CodeAttribute or is named Code, or null when
     * neither exists.
     */
    public CodeAttribute getCodeAttribute() {
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attribute = (Attribute) attributes.get(i);
            if (attribute instanceof CodeAttribute)
                return (CodeAttribute) attribute;
            if (attribute.getName().equals("Code")) {
                CodeAttribute code = new CodeAttribute(attribute);
                // Storing the converted attribute back means later calls return this same object
                // and write emits it.
                attributes.set(i, code);
                return code;
            }
        }
        return null;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeShort(accessFlags);
        out.writeShort(nameIndex);
        out.writeShort(descriptorIndex);
        // The count is taken from the same list that writeAttributes emits, so the two agree.
        out.writeShort(attributes.size());
        Attribute.writeAttributes(attributes, out);
    }
}
