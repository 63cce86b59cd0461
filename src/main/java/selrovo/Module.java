/*
 * Models a class, array or primitive type for bytecode analysis. Superclasses and interfaces are
 * loaded on demand through a ClassData, and members are read from the module's ClassDefinition.
 * The nine static constants are void and the primitives, each with its descriptor character, its
 * wrapper class name and its slot count. Hierarchy walks in isSubclassOf and getField recurse
 * through the superclass first and then each interface. A module with no definition reports a
 * fixed flag value and no interfaces, and it reports java.lang.Object as its superclass only when
 * it has a component.
 */
package selrovo;

import java.util.List;

public class Module {
    public static final ObjectType VOID = new ObjectType("void", 'V', null, 0);
    public static final ObjectType BOOLEAN = new ObjectType("boolean", 'Z', "java/lang/Boolean", 1);
    public static final ObjectType BYTE = new ObjectType("byte", 'B', "java/lang/Byte", 1);
    public static final ObjectType CHAR = new ObjectType("char", 'C', "java/lang/Character", 1);
    public static final ObjectType SHORT = new ObjectType("short", 'S', "java/lang/Short", 1);
    public static final ObjectType INT = new ObjectType("int", 'I', "java/lang/Integer", 1);
    public static final ObjectType LONG = new ObjectType("long", 'J', "java/lang/Long", 2);
    public static final ObjectType FLOAT = new ObjectType("float", 'F', "java/lang/Float", 1);
    public static final ObjectType DOUBLE = new ObjectType("double", 'D', "java/lang/Double", 2);

    String name;
    /**
     * Used to load superclass and interface modules by name; getSuperclass and getInterfaces
     * dereference it whenever they must load one.
     */
    ClassData data;
    ClassDefinition definition;
    /**
     * Element type for arrays; isArray is true exactly when this is non-null.
     */
    Module component;

    Module(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isArray() {
        return component != null;
    }

    public boolean isPrimitive() {
        // True only for ObjectType instances whose sort is one of the descriptor characters used
        // by the constants above; sorts 'L' and 'U' are not primitive.
        return this instanceof ObjectType && "ZBCSIJFDV".indexOf(((ObjectType) this).sort) >= 0;
    }

    public Module getComponentType() throws ByteCodeException {
        if (component == null)
            throw new ByteCodeException(name);
        return component;
    }

    public ClassDefinition getDefinition() {
        return definition;
    }

    public int getAccessFlags() {
        // Without a definition, a fixed flag value is returned instead of one read from a class.
        return definition == null ? 0x411 : definition.getAccessFlags();
    }

    public Module getSuperclass() throws ByteCodeException {
        if (definition == null)
            return isArray() ? data.loadClass("java.lang.Object") : null;
        String superName = definition.getSuperclassName();
        return superName == null ? null : data.loadClass(superName);
    }

    public Module[] getInterfaces() throws ByteCodeException {
        String[] names = definition == null ? new String[0] : definition.getInterfaceNames();
        Module[] interfaces = new Module[names.length];
        for (int i = 0; i < names.length; i++)
            interfaces[i] = data.loadClass(names[i]);
        return interfaces;
    }

    public boolean isSubclassOf(Module other) throws ByteCodeException {
        // Matching by name as well as by identity means two module objects loaded separately for
        // the same class still count as the same type.
        if (this == other || name.equals(other.getName()))
            return true;
        Module superclass = getSuperclass();
        // The search is depth-first: the whole superclass chain is tried before any interface, and
        // each interface's own supertypes are searched recursively.
        if (superclass != null && superclass.isSubclassOf(other))
            return true;
        Module[] interfaces = getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            if (interfaces[i].isSubclassOf(other))
                return true;
        }
        return false;
    }

    public boolean inheritsFrom(Module other) {
        try {
            return isSubclassOf(other);
        } catch (ByteCodeException e) {
            return false;
        }
    }

    /**
     * Searches the declared fields first, then the superclass, then each interface in order. A
     * failure in one branch is swallowed so the next branch is tried, and only when every branch
     * fails is the exception named owner.field thrown.
     */
    public Field getField(String fieldName) throws ByteCodeException {
        if (definition != null) {
            List fields = definition.getFields();
            for (int i = 0; i < fields.size(); i++) {
                MemberDescriptor field = (MemberDescriptor) fields.get(i);
                if (field.getName().equals(fieldName))
                    return new Field(this, field);
            }
        }
        Module superclass = getSuperclass();
        if (superclass != null) {
            try {
                return superclass.getField(fieldName);
            } catch (ByteCodeException e) {
            }
        }
        Module[] interfaces = getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            try {
                return interfaces[i].getField(fieldName);
            } catch (ByteCodeException e) {
            }
        }
        throw new ByteCodeException(name + "." + fieldName);
    }

    /**
     * Finds the <init> method whose descriptor equals the given one, looking only at this module's
     * own methods; superclasses are not searched.
     */
    public ClassInfo resolveClass(String descriptor) throws DescriptorException {
        if (definition != null) {
            List methods = definition.getMethods();
            for (int i = 0; i < methods.size(); i++) {
                MemberDescriptor method = (MemberDescriptor) methods.get(i);
                if (method.getName().equals("<init>") && method.getDescriptor().equals(descriptor))
                    return new ClassInfo(this, method);
            }
        }
        throw new DescriptorException(name + descriptor);
    }
}
