// Stand-in for the GIF SDK's decoded animation.
package com.zalnomex.framesequence;

public final class FrameSequence {
}
