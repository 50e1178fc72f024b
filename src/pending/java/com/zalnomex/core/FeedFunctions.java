/*
 * Shared RxFunction mappers for feed work, chosen by kind in apply: they read categories from a
 * feed manager, test whether a Retrofit response succeeded, or read the recent category.
 */
package com.zalnomex.core;

import functions.RxFunction;

import com.zalnomex.core.downloading.FeedManager;
import com.zalnomex.core.downloading.FeedManagerImpl;

import retrofit2.Response;

public final class FeedFunctions implements RxFunction {

    public static final FeedFunctions CATEGORIES = new FeedFunctions(0);
    public static final FeedFunctions IS_SUCCESSFUL = new FeedFunctions(1);
    public static final FeedFunctions RECENT_CATEGORY = new FeedFunctions(2);

    @Override
    public final Object apply(Object o) {
        switch (this.kind) {
            case 0 :
                return ((FeedManager) o).getCategories();
            case 1 :
                // Returns a boxed Boolean that is true only for HTTP status codes from 200 to 299.
                return ((Response) o).isSuccessful();
            default :
                // Unlike kind 0, this needs the concrete FeedManagerImpl, so passing another
                // FeedManager implementation throws a ClassCastException.
                return ((FeedManagerImpl) o).getRecentCategory();
        }
    }

    public final int kind;

    public FeedFunctions(int kind) {
        this.kind = kind;
    }

}
