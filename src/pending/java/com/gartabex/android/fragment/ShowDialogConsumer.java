package com.gartabex.android.fragment;

import reactive.Observer;

import callback.Subscriber;

/**
 * Consumer dispatching a value to a fragment callback by kind
 */
public final class ShowDialogConsumer implements Observer {

    /**
     * Kind 0 expects a Subscriber target. Any other kind expects a ContactsFragment and a String
     * value.
     */
    public final int kind;

    public final Object parameterObj;

    public ShowDialogConsumer(Object parameterObj, int kind) {
        this.kind = kind;
        this.parameterObj = parameterObj;
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 0:
                BaseConversationFragment$onMessagesFetched$1.invokeLambda((Subscriber) this.parameterObj, value);
                return;
            default:
                ((ContactsFragment) this.parameterObj).showDialog((String) value);
                return;
        }
    }
}
