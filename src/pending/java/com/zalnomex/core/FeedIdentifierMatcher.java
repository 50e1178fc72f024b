/*
 * Wraps one FeedIdentifier so that the same object can act as an Rx subscribe action that emits
 * that feed, as a mapping function from a FeedManager, and as a predicate matching equal
 * identifiers.
 */
package com.zalnomex.core;

import functional.ResultPredicate;
import functional.RxFunction;

import com.zalnomex.core.db.FeedCacheUriContract;
import com.zalnomex.core.downloading.FeedManager;

import reactive.RxEmitter;
import reactive.RxSubscribeAction;

public final class FeedIdentifierMatcher implements RxFunction, RxSubscribeAction, ResultPredicate {
    public final FeedIdentifier feedIdentifier;

    public FeedIdentifierMatcher(FeedIdentifier feedIdentifier) {
        this.feedIdentifier = feedIdentifier;
    }

    @Override
    public void subscribe(RxEmitter emitter) {
        FeedCacheUriContract.emitFeed(this.feedIdentifier, emitter);
    }

    @Override
    public Object apply(Object object) {
        return FeedManagerAsyncWrapper.mapByIdentifier(this.feedIdentifier, (FeedManager) object);
    }

    @Override
    public boolean test(Object object) {
        FeedIdentifier feedIdentifier = this.feedIdentifier;
        // The argument is cast before comparing, so any value that is not a FeedIdentifier throws
        // ClassCastException instead of returning false.
        return feedIdentifier.equals((FeedIdentifier) object);
    }
}
