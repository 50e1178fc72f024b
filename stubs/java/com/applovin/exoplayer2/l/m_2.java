// Stand-in for ExoPlayer's event flags (as repackaged in the AppLovin SDK).
package com.applovin.exoplayer2.l;

public final class m_2 {
}
