// Stand-in for the GIF SDK's feed type.
package com.zalnomex.core;

public interface FeedType {

    String getName();
}
