/*
 * Looks up methods for an owner type through a ClassResolver built over the given ClassData. A
 * missing match becomes a NameTable exception whose message is class.method.
 */
package selrovo;

public class TypeHandler {
    Type owner;
    ClassResolver resolver;
    ClassFileCompiler compiler;

    public TypeHandler(Type owner, ClassData source, ClassFileCompiler compiler) {
        this.owner = owner;
        this.resolver = new ClassResolver(source);
        this.compiler = compiler;
    }

    ClassMember findMethod(String className, String name, int[] kinds, int[] arrays, String[] names) throws NameTable {
        Module cls = resolver.findClass(className);
        ClassMember member = resolver.findMethod(cls, owner, null, name, kinds, arrays, names);
        if (member == null)
            throw new NameTable(className + "." + name);
        return member;
    }
}
