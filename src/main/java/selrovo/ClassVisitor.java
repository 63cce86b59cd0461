/*
 * Callback for visiting class data, with or without a name; either call may throw.
 */
package selrovo;

public interface ClassVisitor {
    void visit(ClassData data) throws ByteCodeException, LinkageException;

    void visit(ClassData data, String name) throws ByteCodeException, LinkageException;
}
