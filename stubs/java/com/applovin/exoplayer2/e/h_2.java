// Stand-in for ExoPlayer's Extractor (ExoPlayer (as repackaged in the AppLovin SDK; R8 names)).
package com.applovin.exoplayer2.e;

public interface h_2 {
}
