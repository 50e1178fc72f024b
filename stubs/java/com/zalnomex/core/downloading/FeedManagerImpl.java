// Stand-in for the GIF SDK's feed manager; the GIF service is gone, so feeds stay empty.
package com.zalnomex.core.downloading;

public final class FeedManagerImpl {

    public static void onFeedError(FeedManagerImpl manager, Throwable throwable) {
    }
}
