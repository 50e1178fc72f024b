package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.gartabex.android.AppHost;
import com.gartabex.android.fragment.DownloadStickerFragment;
import com.gartabex.android.fragment.MyStickersFragment;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.network.responses.StickersResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.TestBackend;
import backend.store.StoreLedger;

/**
 * The sticker pack screen launched by an explicit intent for the free dogs pack: Free Download
 * takes the pack from the backend and starts fetching its stickers, and My Stickers then lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStickerActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        StoreLedger.forget(TestBackend.accounts(server).addAccount("finn", "secret9").id);
        StoreLedger.forget(TestBackend.accounts(server).addAccount("gwen", "secret8").id);
    }

    @AfterClass
    public static void stopBackend() {
        StoreLedger.forget(TestBackend.accounts(server).account("finn").id);
        StoreLedger.forget(TestBackend.accounts(server).account("gwen").id);
        server.stop();
    }

    @Test
    public void aFreePackIsTakenAndThenShowsInMyStickers() {
        TestBackend.signIn("finn", "secret9");
        // the store loads the products the pack screen prices the pack by
        Robolectric.buildActivity(StickerStoreActivity.class).setup();
        BillingProductManager billing = (BillingProductManager) TestBackend.hub().getBillingService();
        await(() -> billing.findProductByEntitlementCode("STICKERS_DOGS") != null);
        StickersResponse.StickerEntitlement dogs = TestBackend.hub().storage.loadStickersEntitlement().getStickerEntitlements()[1];

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadStickerActivity.class)
                .putExtra(DownloadStickerFragment.stickerGroupKey, dogs);
        DownloadStickerFragment pack = Robolectric.buildActivity(DownloadStickerActivity.class, intent).setup().get().fragment;
        AppHost.tap(pack.downloadButton);
        // taken and downloaded: the pack shows its status and no button
        await(() -> pack.purchasedStatusView.getVisibility() == View.VISIBLE && pack.downloadButton.getVisibility() == View.GONE);

        MyStickersFragment myStickers = Robolectric.buildActivity(StickerStoreActivity.class).setup().get().myStickersFragment;
        await(() -> myStickers.adapter != null && myStickers.adapter.getCount() > 0);
        assertEquals("STICKERS_DOGS", myStickers.adapter.getItem(0).getCode());
    }

    /** A bought pack of two stickers shows its status once both are saved, and its progress bar goes. */
    @Test
    public void aBoughtPackOfTwoStickersFinishesItsDownload() {
        DownloadStickerFragment pack = buyTheCatsPack("finn", "secret9", null);
        assertEquals(View.GONE, pack.downloadButton.getVisibility());
    }

    /** A bought pack whose second sticker cannot be fetched (the connection is refused) drops its progress bar and offers Download again. */
    @Test
    public void aBoughtPackWhoseStickerFailsOffersDownloadAgain() {
        DownloadStickerFragment pack = buyTheCatsPack("gwen", "secret8", "http://127.0.0.1:1/md/stickers/cats/purr.png");
        assertEquals(View.VISIBLE, pack.downloadButton.getVisibility());
    }

    /** Signs in, opens the cats pack (its second sticker at secondStickerUrl when given), buys it and waits until its download has ended. */
    private static DownloadStickerFragment buyTheCatsPack(String user, String password, String secondStickerUrl) {
        TestBackend.signIn(user, password);
        Robolectric.buildActivity(StickerStoreActivity.class).setup();
        BillingProductManager billing = (BillingProductManager) TestBackend.hub().getBillingService();
        await(() -> billing.findProductByEntitlementCode("STICKERS_CATS") != null);
        StickersResponse.StickerEntitlement cats = TestBackend.hub().storage.loadStickersEntitlement().getStickerEntitlements()[0];
        if (secondStickerUrl != null) {
            cats.getStickerAsset().getStickerInformation().getStickerUrls()[1] = secondStickerUrl;
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadStickerActivity.class)
                .putExtra(DownloadStickerFragment.stickerGroupKey, cats);
        DownloadStickerFragment pack = Robolectric.buildActivity(DownloadStickerActivity.class, intent).setup().get().fragment;
        BillingClient.setPaysForTesting(true);
        try {
            AppHost.tap(pack.downloadButton);
            await(() -> pack.purchasedStatusView.getVisibility() == View.VISIBLE && pack.progressBar.getVisibility() == View.GONE);
        } finally {
            BillingClient.setPaysForTesting(false);
        }
        return pack;
    }
}
