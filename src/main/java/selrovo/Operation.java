/*
 * An item that can be emitted either through a compiler and frame or through a visitor.
 */
package selrovo;

public interface Operation {
    void emit(ClassFileCompiler compiler, FrameState frame, Scope scope) throws NameTable;

    void emit(Visitor visitor, Scope scope) throws NameTable;
}
