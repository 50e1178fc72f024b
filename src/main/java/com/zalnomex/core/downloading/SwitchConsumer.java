package com.zalnomex.core.downloading;

import com.gartabex.android.fragment.CallHistoryFragment;
import com.gartabex.android.fragment.ContactsMakeCallFragment;
import com.gartabex.android.fragment.TopUpFragments;
import com.gartabex.android.marketplace.MarketplaceFragment;

public final class SwitchConsumer implements io.reactivex.functions.Consumer<Object> {
    public final int switching_field;
    public final Object target;

    public SwitchConsumer(Object target, int switchingField) {
        this.switching_field = switchingField;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        // Each value fixes both the target type and the type obj is cast to, and a mismatch throws
        // ClassCastException in accept. Cases 7 and 9 pass obj uncast. Every value not listed does
        // nothing: cases 0 to 2 (the GIF SDK's error handlers) need its internals, and cases 3, 6,
        // 8 and the trimmer result are run in place by their screens on private members.
        switch (this.switching_field) {
            case 4:
                ((CallHistoryFragment) this.target).showDialog((String) obj);
                return;
            case 5:
                ((ContactsMakeCallFragment) this.target).showDialog((String) obj);
                return;
            case 7:
                TopUpFragments.onCompleteOtherOfferTapped((TopUpFragments) this.target, obj);
                return;
            case 9:
                MarketplaceFragment.onMarketplaceResult((MarketplaceFragment) this.target, obj);
                return;
            default:
                return;
        }
    }
}
