/*
 * Shows the detail screen for one sticker pack. It reads the pack's entitlement from the launching
 * intent, looks up the matching billing product, logs an analytics event and hosts a
 * DownloadStickerFragment that is given the same entitlement. The action bar gets a custom title
 * showing the product name when billing knows the product, and the pack id otherwise. Activity
 * results go straight to the hosted fragment, so the fragment field has to be set in onCreate
 * before any result arrives.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.fragment.DownloadStickerFragment;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.network.responses.StickersResponse;

import app.session.SessionHolder;
import app.core.android.activity.DownloadStickerBackClickListener;

import java.util.HashMap;

public class DownloadStickerActivity extends BaseActivity {
    public Product product;
    public DownloadStickerFragment fragment;
    public StickersResponse.StickerEntitlement stickerEntitlement;

    static {
        DownloadStickerActivity.class.getSimpleName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to the fragment and the superclass is not called, so the fragment's
        // handling is the only handling it gets.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAppTheme();

        // When a re-login is needed, setup stops here and none of the fields below are set.
        if (isRelogNeeded())   return;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The entitlement arrives under the fragment's own key and is passed on to the
            // fragment under that same key below.
            stickerEntitlement = (StickersResponse.StickerEntitlement) bundle.get(DownloadStickerFragment.stickerGroupKey);
        }

        // Everything from here on reads stickerEntitlement, so the launching intent has to carry
        // it in its extras.
        product = ((BillingProductManager) gartaBexAPI.getBillingService())
                .findProductByEntitlementCode(stickerEntitlement.getCode());
        setContentView(R.layout.activity_download_sticker);

        HashMap<String, String> map = new HashMap();
        map.put("screenname", "StickerPackDetailsActivity");
        map.put("packid", stickerEntitlement.getStickerAsset().getStickerInformation().getPackId());
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder())
                .callback).trackEvent("stickerStorePackDetailTapped", map);

        Fragment stickerFragment = new DownloadStickerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(DownloadStickerFragment.stickerGroupKey, stickerEntitlement);
        stickerFragment.setArguments(arguments);
        // The returned fragment is kept so that onActivityResult can forward to it.
        fragment = (DownloadStickerFragment) addFragmentIfNeeded(R.id.container,
                stickerFragment,
                DownloadStickerFragment.TAG);

        supportInvalidateOptionsMenu();

        setHomeButtonVisibility(true, true);

        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        View customTitleView = getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        if (customTitleView != null) {
            TextView actionBarTitle = customTitleView.findViewById(R.id.actionbar_title);
            // A null product means billing found nothing for the entitlement code, so the pack id
            // is used as the title.
            if (product == null) {
                actionBarTitle.setText(stickerEntitlement.getStickerAsset().getStickerInformation().getPackId());
            } else {
                actionBarTitle.setText(product.getName());
            }
        }

        actionBar.setElevation(0);
        actionBar.setCustomView(customTitleView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        customTitleView.findViewById(R.id.action_bar_extended_back)
                .setOnClickListener(new DownloadStickerBackClickListener(this));
    }

}
