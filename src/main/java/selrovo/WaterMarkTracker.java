package selrovo;

/** Keeps track of the highest and peak water mark values */
final class WaterMarkTracker {
    int peak;
    int highWaterMark;
    MarkHolder holder;

    WaterMarkTracker(int max) {
        highWaterMark = max;
        peak = 0;
        holder = null;
    }
    void raiseMarks(int max, int seen) {
        FlowFrame[] frames = FlowState.activeFrames();
        if (frames != null) {
            // With active frames only the peak is updated, and only when the mark would rise
            if (highWaterMark < max)
                peak = seen;
            return;
        }
        // Without active frames both values only ratchet upward, so a smaller max or seen,
        // including a negative seen, changes nothing.
        if (highWaterMark < max)
            highWaterMark = max;
        if (peak < seen)
            peak = seen;
    }
}
