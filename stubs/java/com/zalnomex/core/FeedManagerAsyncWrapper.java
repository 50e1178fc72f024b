// Stand-in for the GIF SDK's asynchronous feed-manager wrapper; the GIF service is gone, so it yields nothing.
package com.zalnomex.core;

import com.zalnomex.core.downloading.FeedDescription;
import com.zalnomex.core.downloading.FeedManager;

public final class FeedManagerAsyncWrapper {

    private FeedManagerAsyncWrapper() {
    }

    public static Object c(FeedDescription description, FeedManager manager) {
        return null;
    }

    public static Object mapByName(String name, FeedManager manager) {
        return null;
    }
}
