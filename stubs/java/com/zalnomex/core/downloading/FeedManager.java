// Stand-in for the GIF SDK's feed manager interface.
package com.zalnomex.core.downloading;

public interface FeedManager {
}
