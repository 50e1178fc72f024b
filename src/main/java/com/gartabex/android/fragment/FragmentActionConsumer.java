package com.gartabex.android.fragment;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;

/**
 * Consumer dispatching a value to a fragment action by kind
 */
public final class FragmentActionConsumer implements Consumer {

    /**
     * Kind selects both the target type and the value type. 0 is a Kotlin function. 1 is
     * ContactsFragment with a String, and 2 is ConversationFragment with a Boolean. 3 is
     * DialerFragment with a String, and 4 is GroupComposeFragment with a Boolean. 5 is
     * TopUpFragments, and any other kind is VerifyDialogFragment. A mismatch throws
     * ClassCastException.
     */
    public final int kind;

    public final Object parameterObj;

    public FragmentActionConsumer(Object parameterObj, int kind) {
        this.kind = kind;
        this.parameterObj = parameterObj;
    }

    @Override
    public void accept(Object value) throws Exception {
        switch (this.kind) {
            case 0:
                ((Function1) this.parameterObj).invoke(value);
                return;
            case 1:
                ((ContactsFragment) this.parameterObj).showDialog((String) value);
                return;
            case 2:
                ((ConversationFragment) this.parameterObj).refreshBannerAd((Boolean) value);
                return;
            case 3:
                ((DialerFragment) this.parameterObj).showDialog((String) value);
                return;
            case 4:
                ((GroupComposeFragment) this.parameterObj).refreshBannerAd((Boolean) value);
                return;
            case 5:
                TopUpFragments.onWatchVideosTapped((TopUpFragments) this.parameterObj, value);
                return;
            default:
                ((VerifyDialogFragment) this.parameterObj).startVerificationsSecondary(value);
                return;
        }
    }
}
