package com.gartabex.android.activity;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.gartabex.android.AppHost;
import com.gartabex.android.fragment.NoBalanceInfoFragment;
import com.gartabex.android.fragment.NoBalanceOptionsFragment;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The no-balance screen explains first, then offers to earn, buy or visit the store.
 */
@RunWith(RobolectricTestRunner.class)
public class NoBalanceActivityTest {

    @Test
    public void explainsThenOffersEarnBuyAndStore() {
        NoBalanceActivity activity = Robolectric.buildActivity(NoBalanceActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NoBalanceInfoFragment.TAG));

        AppHost.tap(activity.findViewById(R.id.accept_button));

        View options = activity.getSupportFragmentManager().findFragmentByTag(NoBalanceOptionsFragment.TAG).getView();
        assertNotNull(options.findViewById(R.id.watch_videos_view));
        assertNotNull(options.findViewById(R.id.buy_pack_view));
        assertNotNull(options.findViewById(R.id.go_store_view));
    }
}
