package app.core.android.activity;

import com.gartabex.android.activity.StickerStoreActivity;
import com.gartabex.android.fragment.MyStickersFragment;
import com.gartabex.android.fragment.StickerStoreFragment;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.network.responses.StickersResponse;

/**
 * Hears the sticker packs for the sticker store screen: the screen keeps them, its My Stickers list
 * shows the owned ones and its store list (when shown) the others.
 */
public final class StickerStoreEntitlementListener implements EntitlementFilter.StickerStoreListener {

    private final StickerStoreActivity activity;

    public StickerStoreEntitlementListener(StickerStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEntitlementsLoaded(StickersResponse.StickersEntitlement stickersEntitlement) {
        MyStickersFragment myStickers = StickerStoreActivity.myStickersFragmentOf(activity);
        StickersResponse.StickersEntitlement loaded = StickerStoreActivity.setStickersEntitlement(activity, stickersEntitlement);
        if (myStickers != null && myStickers.getView() != null) {
            myStickers.onStickerLoaded(loaded);
        }
        StickerStoreFragment store = (StickerStoreFragment) activity.getSupportFragmentManager().findFragmentByTag(StickerStoreFragment.TAG);
        if (store != null && store.getView() != null) {
            store.filterStickers(loaded);
        }
    }
}
