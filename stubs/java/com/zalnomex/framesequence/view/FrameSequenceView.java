// Stand-in for the GIF SDK's animated view; it draws nothing.
package com.zalnomex.framesequence.view;

import com.zalnomex.framesequence.FrameSequence;

public final class FrameSequenceView {

    private FrameSequenceView() {
    }

    public static Object mapFrameSequence(FrameSequenceSource source, FrameSequence sequence) {
        return sequence;
    }

    public static void e(FrameSequenceView view, int iteration) {
    }
}
