/*
 * Abstract operand contract: a type check, two emit variants that return an int, and constant-pool
 * resolution against a module.
 */
package selrovo;

abstract class Operand {
    abstract void checkEmpty(String actualType) throws LinkageException;

    abstract int writeWithArray(Module owner, String typePart, FrameState env, Module[] types, FrameBuilder argsInfo) throws LinkageException;

    abstract int emit(Module owner, String typePart, FrameState env, FrameBuilder argsInfo) throws LinkageException;

    abstract int resolve(ConstantPool cp, Module type);
}
