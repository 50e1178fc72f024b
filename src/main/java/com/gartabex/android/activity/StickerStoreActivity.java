/*
 * Runs the sticker store screen, hosting MyStickersFragment under a custom action bar title. The
 * pack list is held in stickersEntitlement, which is restored from saved state, written through
 * the static setter and read through the static accessors. While resumed, the activity is
 * registered as a billing listener and its sticker listener is installed on the entitlement
 * filter; onPause removes both. Of the billing callbacks, onProductsLoaded only logs and every
 * other one is empty.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.MyStickersFragment;
import com.gartabex.billing.Order;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.network.responses.StickersResponse;

import app.core.android.activity.StickerStoreBackClickListener;
import app.core.android.activity.StickerStoreEntitlementListener;
import com.gartabex.billing.impl.EntitlementFilter.StickerStoreListener;
import app.core.billing.BillingListener;
import com.gartabex.util.Logger;

import java.util.List;

public class StickerStoreActivity extends BaseStoreActivity implements BillingListener {

    public MyStickersFragment myStickersFragment;
    public StickersResponse.StickersEntitlement stickersEntitlement;

    // Accessors used by the listener classes.
    public static StickersResponse.StickersEntitlement stickersEntitlementOf(StickerStoreActivity activity) {
        return activity.stickersEntitlement;
    }

    public static MyStickersFragment myStickersFragmentOf(StickerStoreActivity activity) {
        return activity.myStickersFragment;
    }

    /**
     * When nothing is loaded yet, it asks the entitlement filter to refresh and then returns
     * whatever the field holds, which may still be null.
     */
    public StickersResponse.StickersEntitlement getStickersEntitlement() {
        if (stickersEntitlement == null) {
            ((EntitlementFilter) gartaBexAPI.getSubscriptionBus())
                    .refresh();
        }
        return stickersEntitlement;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_sticker_store);

        // Restores the list written by onSaveInstanceState, so it is available again after the
        // activity is recreated.
        if ((savedInstanceState != null) && (savedInstanceState.getSerializable("stickers") != null)) {
            stickersEntitlement = (StickersResponse.StickersEntitlement) savedInstanceState.getSerializable("stickers");
        }

        myStickersFragment = (MyStickersFragment) addFragmentIfNeeded(R.id.sticker_root_layout, new MyStickersFragment(), MyStickersFragment.TAG);

        supportInvalidateOptionsMenu();

        super.setHomeButtonVisibility(true, true);
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                21
        );

        View customTitleView = this.getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        if (customTitleView != null) {
            final TextView actionBarTitle = customTitleView.findViewById(R.id.actionbar_title);
            actionBarTitle.setText(R.string.get_stickers);
        }

        actionBar.setCustomView(customTitleView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setElevation(0);

        customTitleView.findViewById(R.id.action_bar_extended_back).setOnClickListener(new StickerStoreBackClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BillingProductManager) gartaBexAPI.getBillingService()).removeListener(this);
        ((EntitlementFilter) gartaBexAPI.getSubscriptionBus())
                .listener = null;
    }

    @Override
    public void onResume() {
        // Registration mirrors onPause: both listeners are installed on every resume and removed
        // on every pause.
        super.onResume();
        ((BillingProductManager) gartaBexAPI.getBillingService()).addListener(this);
        ((EntitlementFilter) gartaBexAPI.getSubscriptionBus())
                .listener = stickerListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; onCreate checks for null before restoring it.
        outState.putSerializable("stickers", stickersEntitlement);
    }

    /**
     * A field initializer runs when the activity is constructed, so the listener already exists
     * when the first onResume installs it.
     */
    public StickerStoreListener stickerListener = new StickerStoreEntitlementListener(this);

    public static StickersResponse.StickersEntitlement setStickersEntitlement(StickerStoreActivity activity,
            StickersResponse.StickersEntitlement stickersEntitlement) {
        // Returns the value it stored, so a call can be used directly as a value.
        activity.stickersEntitlement = stickersEntitlement;
        return stickersEntitlement;
    }

    @Override
    public void onItemPurchased(int index, Order item, int error) {
    }

    @Override
    public void onBillingResult(int oldPosition, int newPosition) {

    }

    @Override
    public void onBillingError(int position) {

    }

    @Override
    public void onProductsLoaded(final List<Product> products, final int errorCode) {
        // Only logged; nothing else is done with the product list here.
        Logger.debug("StickerStoreActivity", "onProductsLoaded");
    }

    @Override
    public void onStickerPurchased(StickersResponse.StickerEntitlement stickerEntitlement) {

    }

    @Override
    public void onBillingUpdated() {

    }

    @Override
    public void onItemConsumed(Order feature, int errorCode) {

    }
}
