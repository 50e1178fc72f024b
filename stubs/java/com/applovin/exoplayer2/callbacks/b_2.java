// Stand-in for ExoPlayer's analytics listener (as repackaged in the AppLovin SDK); only its event-time type is named.
package com.applovin.exoplayer2.callbacks;

public interface b_2 {

    /** When an analytics event happened. */
    final class a_2 {
    }
}
