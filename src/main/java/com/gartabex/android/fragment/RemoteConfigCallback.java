package com.gartabex.android.fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.gartabex.configuration.RemoteConfigService;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Callback forwarding results to {@link com.gartabex.android.fragment.ConversationFragment},
 * {@link com.gartabex.android.fragment.SocialMigrationFragment} and
 * {@link com.gartabex.android.fragment.BaseConversationFragment}
 *
 * @see {@link com.google.android.gms.tasks.OnSuccessListener}
 */
public final class RemoteConfigCallback implements Consumer, OnSuccessListener, Function {

    /**
     * The expected type depends on the entry point. apply needs a ConversationFragment, while
     * onSuccess and accept need a Kotlin function. A mismatch throws ClassCastException when the
     * callback runs.
     */
    public final Object parameterObj;

    public RemoteConfigCallback(Object parameterObj) {
        this.parameterObj = parameterObj;
    }

    @Override
    public Object apply(Object value) {
        return ((ConversationFragment) parameterObj).getCurrentConversation((RemoteConfigService) value);
    }

    @Override
    public void onSuccess(Object o) {
        ((Function1) parameterObj).invoke(o);
    }

    @Override
  public void accept(Object value) {
        ((Function1) parameterObj).invoke(value);
    }
}
