// Stand-in for ExoPlayer's listener set (as repackaged in the AppLovin SDK); only its event types are named.
package com.applovin.exoplayer2.l;

public final class p_2 {

    /** An event delivered to one listener. */
    public interface a_2 {

        void invoke(Object listener);
    }

    /** Called after a batch of events, with their flags. */
    public interface b_2 {

        void invoke(Object listener, m_2 flags);
    }
}
