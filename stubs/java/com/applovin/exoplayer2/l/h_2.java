// Stand-in for an ExoPlayer utility callback interface (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.l;

public interface h_2 {
}
