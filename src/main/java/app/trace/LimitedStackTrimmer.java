package app.trace;

/**
 * Shortens stack traces longer than {@link #maxFrames} by keeping frames from the start and the end.
 */
public final class LimitedStackTrimmer implements StackTrimmer {
    public final int maxFrames;

    public LimitedStackTrimmer() {
        maxFrames = 1024;
    }

    @Override
    public final StackTraceElement[] trim(StackTraceElement[] frames) {
        // Traces within the limit come back as the same array, not a copy.
        if (frames.length <= this.maxFrames) {
            return frames;
        }
        // Keeps the first maxFrames - maxFrames/2 and the last maxFrames/2 frames: 1024 gives 512
        // and 512, and an odd limit gives the leading part one extra.
        int headLength = this.maxFrames / 2;
        int framesCount = this.maxFrames - headLength;
        StackTraceElement[] results = new StackTraceElement[this.maxFrames];
        System.arraycopy(frames, 0, results, 0, framesCount);
        System.arraycopy(frames, frames.length - headLength, results, framesCount, headLength);
        return results;
    }
}
