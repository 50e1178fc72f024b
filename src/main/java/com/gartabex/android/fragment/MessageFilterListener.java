/*
 * One class acts as an RxJava Predicate and Consumer and as a native token listener, with kind
 * choosing what test checks. Kind 1 passes only a non-null, non-empty String; any other kind casts
 * to Message and asks GroupConversationFragment whether its status is sent.
 */
package com.gartabex.android.fragment;

import functional.ResultPredicate;

import com.gartabex.data.Message;
import com.unity3d.services.ads.token.INativeTokenGeneratorListener;
import com.unity3d.services.ads.token.InMemoryTokenStorage;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public final class MessageFilterListener implements Consumer, Predicate<Object>, ResultPredicate, INativeTokenGeneratorListener {


    /**
     * Kind 2 falls to the default branch of test, so this instance filters messages by sent
     * status.
     */
    public static final MessageFilterListener MESSAGE_FILTER = new MessageFilterListener(2);
    public static final MessageFilterListener DISPOSER = new MessageFilterListener(4);
    public final int kind;

    public MessageFilterListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onReady(String s) {
        InMemoryTokenStorage.a(s);
    }

    @Override
    public boolean test(Object o) {
        switch (this.kind) {
            case 1: {
                String value = (String) o;
                return value != null && !value.isEmpty();
            }
            default:
                return GroupConversationFragment.isMessageStatusSent((Message) o);
        }
    }

    @Override
    public void accept(Object o) {
        // Every kind disposes its argument, so the value must be a Disposable.
        switch (this.kind) {
            default:
                ((io.reactivex.disposables.Disposable) o).dispose();
                break;
        }
    }
}
