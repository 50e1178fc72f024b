package com.gartabex.android.fragment;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * Consumer dispatching a value to a fragment callback by kind
 */
public final class ShowDialogConsumer implements Consumer {

    /**
     * Kind 0 expects a Kotlin function target. Any other kind expects a ContactsFragment and a String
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
                ((Function1) this.parameterObj).invoke(value);
                return;
            default:
                ((ContactsFragment) this.parameterObj).showDialog((String) value);
                return;
        }
    }
}
