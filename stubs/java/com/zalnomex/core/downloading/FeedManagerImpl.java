// Stand-in for the GIF SDK's feed manager; the GIF service is gone, so feeds stay empty.
package com.zalnomex.core.downloading;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexCategoriesList;

import io.reactivex.disposables.Disposable;

public final class FeedManagerImpl implements FeedManager {

    public static void onFeedError(FeedManagerImpl manager, Throwable throwable) {
    }

    public static void onCategories(Disposable[] holder, ZalnomexCategoriesList categories) {
    }

    public static Object o(FeedManagerImpl manager, FeedIdentifier identifier) {
        return null;
    }
}
