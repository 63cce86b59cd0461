/*
 * Holds a single static frame array shared by all callers; it is null until something assigns it.
 */
package selrovo;

final class FlowState {
    static FlowFrame[] frames;

    static FlowFrame[] activeFrames() {
        return frames;
    }
}
