/*
 * Resolves class names to cached Module objects. loadClass first checks the types map, then builds
 * array types from their component type, returns a shared primitive for primitive names, and
 * otherwise parses the .class resource found through the provider's class loader. Registered
 * visitors run once when added and again before each class file is read. getType and lookup turn
 * descriptor-style requests into calls on the same cache.
 */
package selrovo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ClassData implements Loadable {
    /**
     * Static and shared by every instance; readClass asks it for the loader used to open class
     * resources.
     */
    static ClassLoaderProvider provider = new ClassLoaderSource();
    /**
     * Order matters: primitive(int) pairs each position here with the same position in its kinds
     * array.
     */
    static final ObjectType[] PRIMITIVES = { Module.VOID, Module.BOOLEAN, Module.BYTE, Module.CHAR, Module.SHORT,
                                             Module.INT, Module.LONG, Module.FLOAT, Module.DOUBLE };

    ClassLoader loader;
    /**
     * Cache keyed by the dotted or array-suffixed name given to loadClass, e.g. "java.lang.String"
     * or "int[]".
     */
    HashMap types = new HashMap();
    ArrayList imports = new ArrayList();
    ArrayList visitors = new ArrayList();

    public ClassData(ClassLoader loader) {
        this.loader = loader;
    }

    public ClassData() {
        this(ClassLoader.getSystemClassLoader());
    }

    public ClassLoader getClassLoader() {
        return loader;
    }

    public void addVisitor(ClassVisitor visitor) throws ByteCodeException, LinkageException {
        visitors.add(visitor);
        visitor.visit(this);
    }

    public void addImport(String name) {
        imports.add(name);
    }

    public Iterator getImports() {
        return imports.iterator();
    }

    public Module get(String name) throws ByteCodeException {
        return loadClass(name);
    }

    public Module findType(String name) throws DescriptorException {
        return loadClass(name);
    }

    /**
     * Synchronized on this instance, so the cache check, the build and the insert happen as one
     * step.
     */
    public synchronized Module loadClass(String name) throws ByteCodeException {
        Module type = (Module) types.get(name);
        if (type != null)
            return type;
        // Example: "int[][]" loads "int[]", which loads the primitive "int"; each level is cached
        // under its own name.
        if (name.endsWith("[]")) {
            Module component = loadClass(name.substring(0, name.length() - 2));
            type = new Type(name, this, null, component);
        } else {
            type = primitive(name);
            if (type == null)
                type = new Type(name, this, readClass(name), null);
        }
        // Reached only after a successful build, so a name whose load threw is not cached and is
        // tried again next time.
        types.put(name, type);
        return type;
    }

    public Type getType(int kind, int dims, String internalName) throws VerifyException {
        // Kind 307 takes the internal name with slashes turned into dots; every other kind takes
        // its name from primitive(kind).
        String name = kind == 307 ? internalName.replace('/', '.') : primitive(kind).getName();
        // Each dimension appends "[]", e.g. dims 2 with "java/lang/String" gives
        // "java.lang.String[][]".
        for (int i = 0; i < dims; i++)
            name = name + "[]";
        try {
            return (Type) loadClass(name);
        } catch (ByteCodeException e) {
            throw new VerifyException(e.getMessage());
        }
    }

    public ClassData getLookup() {
        return this;
    }

    /**
     * Splits "a.B.f" at the last dot into class "a.B" and field "f"; returns the owner's internal
     * name and the field name only for a static field, and null when the class cannot be loaded or
     * the field is not static.
     */
    public Object[] lookup(String name) {
        int dot = name.lastIndexOf('.');
        try {
            Field field = loadClass(name.substring(0, dot)).getField(name.substring(dot + 1));
            // Bit 8 is the static flag in class-file access flags.
            if ((field.info.getFlags() & 8) == 0)
                return null;
            return new Object[] { TypeSignatures.toInternalName(field.owner.getName()), field.info.getName() };
        } catch (ByteCodeException e) {
            return null;
        }
    }

    /**
     * Maps a kind code to the primitive at the same position, e.g. 344 gives Module.VOID and 312
     * gives Module.DOUBLE; an unmatched code gives null.
     */
    static ObjectType primitive(int kind) {
        int[] kinds = { 344, 301, 303, 306, 334, 324, 326, 317, 312 };
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == kind)
                return PRIMITIVES[i];
        }
        return null;
    }

    /**
     * Null here tells loadClass the name is not a primitive and must be read from a class file.
     */
    static ObjectType primitive(String name) {
        for (int i = 0; i < PRIMITIVES.length; i++) {
            if (PRIMITIVES[i].getName().equals(name))
                return PRIMITIVES[i];
        }
        return null;
    }

    /**
     * Visitors run before the resource is opened, and a LinkageException from any of them stops
     * the load as a ByteCodeException; dots in the name become slashes, so "a.b.C" is read from
     * "a/b/C.class".
     */
    private ClassDefinition readClass(String name) throws ByteCodeException {
        try {
            for (int i = 0; i < visitors.size(); i++)
                ((ClassVisitor) visitors.get(i)).visit(this, name);
        } catch (LinkageException e) {
            throw new ByteCodeException(e.getMessage());
        }
        InputStream in = provider.getClassLoader(this).getResourceAsStream(name.replace('.', '/') + ".class");
        // A missing resource is reported with only the class name as the message.
        if (in == null)
            throw new ByteCodeException(name);
        try {
            try {
                return new ClassDefinition(new DataInputStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ByteCodeException(name + ": " + e.getMessage());
        }
    }
}
