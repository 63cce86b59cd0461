/*
 * Callback given a compiler, frame state and arguments; may throw VerifyException.
 */
package selrovo;

public interface LabelHandler {
    void handle(ClassFileCompiler compiler, FrameState frame, ArgumentList args) throws VerifyException;
}
