// Stand-in for ExoPlayer's metadata frame filter holder (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.g.e;

public final class g_2 {

    /** Decides whether a frame is kept. */
    public interface a_2 {

        boolean evaluate(int a, int b, int c, int d, int e);
    }
}
