package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.StickerStoreActivity;
import com.gartabex.billing.BillingListener;
import com.gartabex.billing.impl.BillingProductManager;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.TestBackend;
import backend.store.StoreLedger;
import testsupport.Fakes;

/**
 * The store list hosted in the sticker store screen shows the packs the user does not own with their
 * price; buying the paid one while Google Play answers unpaid leaves it locked.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        StoreLedger.forget(TestBackend.accounts(server).addAccount("eli", "secret8").id);
    }

    @AfterClass
    public static void stopBackend() {
        StoreLedger.forget(TestBackend.accounts(server).account("eli").id);
        server.stop();
    }

    @Test
    public void theStoreListsThePacksWithTheirPriceAndAnUnpaidPackStaysLocked() {
        TestBackend.signIn("eli", "secret8");
        StickerStoreActivity screen = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        StickerStoreFragment store = new StickerStoreFragment();
        screen.getSupportFragmentManager().beginTransaction().add(R.id.sticker_root_layout, store, StickerStoreFragment.TAG).commitNow();
        await(() -> store.stickersLoaded);

        RecyclerView list = store.stickerRecyclerView;
        await(() -> list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("$0.99", ((TextView) list.getChildAt(0).findViewById(R.id.sticker_store_pack_price)).getText().toString());
        assertEquals(screen.getString(R.string.dialer_rate_free_text),
                ((TextView) list.getChildAt(1).findViewById(R.id.sticker_store_pack_price)).getText().toString());

        Fakes.Calls billing = new Fakes.Calls();
        ((BillingProductManager) TestBackend.hub().getBillingService()).addListener(Fakes.of(BillingListener.class, billing, null));
        AppHost.tap(((Button) list.getChildAt(0).findViewById(R.id.sticker_store_pack_button)));
        await(() -> billing.count("onPurchaseFailed") == 1);

        assertEquals("STICKERS_CATS", store.pendingEntitlement.getCode());
        assertFalse(TestBackend.hub().getUserService().getUser().hasEntitlement("STICKERS_CATS"));
        assertTrue(StoreLedger.entitlements(TestBackend.accounts(server).account("eli").id).isEmpty());
    }
}
