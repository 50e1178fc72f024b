package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import com.gartabex.billing.impl.EntitlementFilter;
import backend.TestBackend;
import backend.store.StoreCatalogue;
import backend.store.StoreLedger;

@RunWith(RobolectricTestRunner.class)
public class StickerTrayFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("ann", "secret1");
        // ann bought the cats pack; the dogs pack is paid and not hers
        StoreCatalogue.markPaid("sticker-token-1", "sticker_pack_cats");
        StoreLedger.registerPurchase(TestBackend.accounts(server).account("ann").id, "sticker-token-1");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** A bought pack whose entitlement has expired is locked again: the tray shows no pack. */
    @Test
    public void anExpiredPackIsLocked() {
        entitledSince(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
        TestBackend.signIn("ann", "secret1");
        StickerTrayFragment tray = (StickerTrayFragment) StickerTrayFragment.getInstance();
        MediaPickerHost.show(tray, "StickerTrayFragment");
        StickerTrayFragment.StickerPagerAdapter packs = (StickerTrayFragment.StickerPagerAdapter)
                ((ViewPager) tray.getView().findViewById(R.id.sticker_viewpager)).getAdapter();
        EntitlementFilter catalogue = (EntitlementFilter) TestBackend.hub().getSubscriptionBus();
        await(() -> catalogue.stickersEntitlement != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, catalogue.stickersEntitlement.getStickerEntitlements().length);
        assertEquals(0, packs.getCount());
    }

    private static void entitledSince(long start) {
        TestBackend.accounts(server).setEntitlementStart(TestBackend.accounts(server).account("ann"), "STICKERS_CATS", start);
    }
}
