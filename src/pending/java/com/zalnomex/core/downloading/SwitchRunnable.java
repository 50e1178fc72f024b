/*
 * Runs one of two deferred actions. Selector 0 completes a feed action on FeedManagerImpl, and any
 * other value invokes call() on an Action0 target.
 */
package com.zalnomex.core.downloading;

import com.zalnomex.common.Action0;

public final class SwitchRunnable implements cd.a_2 {
    public final int switching_field;
    public final Object target;

    public SwitchRunnable(Object target, int switchingField) {
        this.switching_field = switchingField;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0:
                FeedManagerImpl.onFeedActionCompleted((FeedManagerImpl) this.target);
                return;
            default:
                ((Action0) this.target).call();
                return;
        }
    }
}
