/*
 * Routes one RxJava Consumer callback to one of eleven handlers, chosen by the int given at
 * construction. The constructor stores a target and a selector. accept then casts both the target
 * and the emitted value to the types that selector expects and makes a single call. Cases 0 to 2
 * treat the value as a Throwable, 3 as a Uri, 4, 5 and the default as a String, and 6 as a
 * Message. Cases 7 to 9 pass the value on uncast.
 */
package com.zalnomex.core.downloading;

import android.net.Uri;

import com.zalnomex.picker.category.SingleAdAdapter;
import com.gartabex.android.camera.CameraActivity;
import com.gartabex.android.fragment.CallHistoryFragment;
import com.gartabex.android.fragment.ContactsMakeCallFragment;
import com.gartabex.android.fragment.GroupConversationFragment;
import com.gartabex.android.fragment.TopUpFragments;
import com.gartabex.android.fragment.VerifyDialogFragment;
import com.gartabex.android.marketplace.MarketplaceFragment;
import com.gartabex.android.video.VideoTrimmerDialogFragment;
import com.gartabex.data.Message;

import yc.z_2;

public final class SwitchConsumer implements io.reactivex.functions.Consumer<Object> {
    /**
     * Read on every accept. Any value outside 0 to 9 falls to the VideoTrimmerDialogFragment
     * branch, so the target must then be of that type.
     */
    public final int switching_field;
    /**
     * Must be an instance of the type the selected branch casts to, or accept throws
     * ClassCastException.
     */
    public final Object target;

    public SwitchConsumer(Object target, int switchingField) {
        this.switching_field = switchingField;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        // A mismatch between selector, target type and emitted value type only shows up at
        // runtime, as a ClassCastException in the chosen branch.
        switch (this.switching_field) {
            case 0:
                FeedManagerImpl.onFeedError((FeedManagerImpl) this.target, (Throwable) obj);
                return;
            case 1:
                ((z_2) this.target).tryOnError((Throwable) obj);
                return;
            case 2:
                SingleAdAdapter.onAdError((SingleAdAdapter) this.target, (Throwable) obj);
                return;
            case 3:
                CameraActivity.onVideoConfirmed((CameraActivity) this.target, (Uri) obj);
                return;
            case 4:
                ((CallHistoryFragment) this.target).showDialog((String) obj);
                return;
            case 5:
                ((ContactsMakeCallFragment) this.target).showDialog((String) obj);
                return;
            case 6:
                GroupConversationFragment.resendMessage((GroupConversationFragment) this.target, (Message) obj);
                return;
            case 7:
                TopUpFragments.onCompleteOtherOfferTapped((TopUpFragments) this.target, obj);
                return;
            case 8:
                VerifyDialogFragment.dismissOnCancel((VerifyDialogFragment) this.target, obj);
                return;
            case 9:
                MarketplaceFragment.onMarketplaceResult((MarketplaceFragment) this.target, obj);
                return;
            default:
                VideoTrimmerDialogFragment.onTrimResult((VideoTrimmerDialogFragment) this.target, (String) obj);
                return;
        }
    }
}
