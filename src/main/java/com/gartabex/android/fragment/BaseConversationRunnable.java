/*
 * Lets a BaseConversationFragment task be posted as a Runnable: kind 0 runs
 * initializeTypingViewAvatarRun, and any other kind runs conversationMessageUpdaterRun.
 */
package com.gartabex.android.fragment;

/**
 * Runnable dispatching to {@link com.gartabex.android.fragment.BaseConversationFragment} by kind
 * @see {@link java.lang.Runnable}
 */
public final class BaseConversationRunnable implements Runnable {

    /**
     * Only 0 has its own branch; every other value, negatives included, takes the default branch.
     */
    public final int kind;

    public final BaseConversationFragment fragment;

    public BaseConversationRunnable(BaseConversationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                fragment.initializeTypingViewAvatarRun();
                return;
            default:
                fragment.conversationMessageUpdaterRun();
                return;
        }
    }
}
