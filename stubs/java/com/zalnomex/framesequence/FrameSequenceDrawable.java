// Stand-in for the GIF SDK's animated drawable; only its loop callback type is named.
package com.zalnomex.framesequence;

public final class FrameSequenceDrawable {

    public void stop() {
    }

    /** Called when the animation loops. */
    public interface LoopListener {

        void onLoop(int iteration);
    }
}
