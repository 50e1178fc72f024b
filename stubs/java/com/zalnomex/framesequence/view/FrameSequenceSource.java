// Stand-in for the GIF SDK's animation source.
package com.zalnomex.framesequence.view;

public interface FrameSequenceSource {
}
