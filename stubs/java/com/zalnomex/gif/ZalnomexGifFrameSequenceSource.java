// Stand-in for the GIF SDK's animation source; it decodes nothing.
package com.zalnomex.gif;

public final class ZalnomexGifFrameSequenceSource {

    public static Object d(ZalnomexGifFrameSequenceSource source, byte[] data) {
        return null;
    }
}
