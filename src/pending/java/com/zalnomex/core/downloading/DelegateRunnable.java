/*
 * Runs one of three no-argument actions chosen by the selector. These are a feed-action-finished
 * hook on FeedManagerImpl, a loading-finished hook on FeedLoadingDelegate, or setting flag j on a
 * p_2 target.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.picker.feed.FeedLoadingDelegate;

import j6.p_2;

public final class DelegateRunnable implements cd.a_2 {
    public final int switching_field;
    public final Object target;

    public DelegateRunnable(Object target, int switchingField) {
        this.switching_field = switchingField;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0:
                FeedManagerImpl.onFeedActionFinished((FeedManagerImpl) this.target);
                return;
            case 1:
                FeedLoadingDelegate.onLoadingFinished((FeedLoadingDelegate) this.target);
                return;
            default:
                ((p_2) this.target).j = true;
                return;
        }
    }
}
