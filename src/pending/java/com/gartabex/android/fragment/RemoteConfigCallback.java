package com.gartabex.android.fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.gartabex.configuration.RemoteConfigService;

import function.ValueConsumer;
import function.ValueFunction;

import callback.Subscriber;

/**
 * Callback forwarding results to {@link com.gartabex.android.fragment.ConversationFragment},
 * {@link com.gartabex.android.fragment.SocialMigrationFragment} and
 * {@link com.gartabex.android.fragment.BaseConversationFragment}
 *
 * @see {@link com.google.android.gms.tasks.OnSuccessListener}
 */
public final class RemoteConfigCallback implements ValueConsumer, OnSuccessListener, ValueFunction {

    /**
     * The expected type depends on the entry point. apply needs a ConversationFragment, while
     * onSuccess and accept need a Subscriber. A mismatch throws ClassCastException when the
     * callback runs.
     */
    public final Object parameterObj;

    public RemoteConfigCallback(Object parameterObj) {
        this.parameterObj = parameterObj;
    }

    @Override
    public Object apply(Object value) {
        return ConversationFragment.getCurrentConversation((ConversationFragment) parameterObj, (RemoteConfigService) value);
    }

    @Override
    public void onSuccess(Object o) {
        SocialMigrationFragment.invokeAuthCallback((Subscriber) parameterObj, o);
    }

    @Override
  public void accept(Object value) {
        BaseConversationFragment.invokeMessageSuccess((Subscriber) parameterObj, value);
    }
}
