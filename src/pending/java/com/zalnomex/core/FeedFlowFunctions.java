/*
 * Shared RxFunction instances for feed streams, each selected by its kind in apply. They turn a
 * feed manager into its categories stream, expand a list into a Flowable, or discard the input in
 * favour of an empty Completable.
 */
package com.zalnomex.core;

import functions.RxFunction;

import com.zalnomex.core.downloading.FeedManager;

import io.reactivex.internal.operators.completable.CompletableEmpty;

import java.util.List;

import reactive.FlowableFactory;

public final class FeedFlowFunctions implements RxFunction {
    public static final FeedFlowFunctions FEED_CATEGORIES = new FeedFlowFunctions(0);
    public static final FeedFlowFunctions FROM_LIST = new FeedFlowFunctions(1);
    public static final FeedFlowFunctions EMPTY_ON_ERROR = new FeedFlowFunctions(2);


    @Override
    public final Object apply(Object o) {
        switch (this.kind) {
            case 0:
                return GfyPrivateHelper.fromFeedManager((FeedManager) o);
            case 1:
                // Emits each list element in list order and then completes; an empty list
                // completes at once.
                return FlowableFactory.fromIterable((List) o);
            default:
                // Ignores its input entirely and returns a Completable that completes with no
                // value.
                return CompletableEmpty.INSTANCE;
        }
    }

    public final int kind;

    public FeedFlowFunctions(int kind) {
        this.kind = kind;
    }
}
