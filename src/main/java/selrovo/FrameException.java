/*
 * Checked exception carrying a message and an optional cause; one constructor builds the message
 * from a member.
 */
package selrovo;

public class FrameException extends Exception {
    static final String MARKER = "";

    public FrameException(String message) {
        super(message);
    }

    public FrameException(String message, Throwable cause) {
        super(message, cause);
    }

    public FrameException(MemberDescriptor member, FrameException cause) {
        // Name and descriptor are joined with no separator, so run with ()V gives run()V.
        super(member.getName() + member.getDescriptor(), cause);
    }

    static String getMarker() {
        return MARKER;
    }

    static String getState() {
        return MARKER;
    }

    static void currentFrame() {
    }
}
