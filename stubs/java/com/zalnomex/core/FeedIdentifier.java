// Stand-in for the GIF SDK's feed identifier: names the feed a picked GIF came from.
package com.zalnomex.core;

public interface FeedIdentifier {
    String toUniqueIdentifier();
}
