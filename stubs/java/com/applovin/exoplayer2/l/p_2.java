// Stand-in for ExoPlayer's listener set (as repackaged in the AppLovin SDK); only its event type is named.
package com.applovin.exoplayer2.l;

public final class p_2 {

    /** An event delivered to one listener. */
    public interface a_2 {

        void invoke(Object listener);
    }
}
