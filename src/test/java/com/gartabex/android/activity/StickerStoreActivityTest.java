package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import com.gartabex.android.fragment.MyStickersFragment;
import com.gartabex.user.UserService;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.TestBackend;
import backend.store.StoreCatalogue;
import backend.store.StoreLedger;

/**
 * The sticker store screen launched by an explicit intent: its My Stickers list shows the packs the
 * user owns and no other.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        StoreLedger.forget(TestBackend.accounts(server).addAccount("dora", "secret7").id);
        // dora bought the cats pack; the dogs pack is not hers
        StoreCatalogue.markPaid("sticker-token-7", "sticker_pack_cats");
        StoreLedger.registerPurchase(TestBackend.accounts(server).account("dora").id, "sticker-token-7");
    }

    @AfterClass
    public static void stopBackend() {
        StoreLedger.forget(TestBackend.accounts(server).account("dora").id);
        server.stop();
    }

    @Test
    public void myStickersListsTheOwnedPacks() {
        TestBackend.signIn("dora", "secret7");

        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        MyStickersFragment myStickers = store.myStickersFragment;
        await(() -> myStickers.adapter != null && myStickers.adapter.getCount() > 0);

        assertEquals(1, myStickers.adapter.getCount());
        assertEquals("STICKERS_CATS", myStickers.adapter.getItem(0).getCode());
    }

    @Test
    public void aPackNoLongerOwnedLeavesTheOthersListed() {
        String gus = TestBackend.accounts(server).addAccount("gus", "secret8").id;
        StoreLedger.forget(gus);
        StoreCatalogue.markPaid("sticker-token-8", "sticker_pack_cats");
        StoreLedger.registerPurchase(gus, "sticker-token-8");
        StoreLedger.giveFree(gus, "sticker_pack_dogs");
        TestBackend.signIn("gus", "secret8");
        MyStickersFragment first = Robolectric.buildActivity(StickerStoreActivity.class).setup().get().myStickersFragment;
        await(() -> first.adapter != null && first.adapter.getCount() == 2);

        // the dogs pack is taken back; gus keeps the cats pack
        StoreLedger.forget(gus);
        StoreCatalogue.markPaid("sticker-token-9", "sticker_pack_cats");
        StoreLedger.registerPurchase(gus, "sticker-token-9");
        UserService users = hub().getUserService();
        users.fetchUser(null);
        await(() -> !users.getUser().hasEntitlement("STICKERS_DOGS"));

        MyStickersFragment again = Robolectric.buildActivity(StickerStoreActivity.class).setup().get().myStickersFragment;
        await(() -> again.adapter != null && again.adapter.getCount() > 0);
        assertEquals(1, again.adapter.getCount());
        assertEquals("STICKERS_CATS", again.adapter.getItem(0).getCode());
        StoreLedger.forget(gus);
    }

    @Test
    public void theBannerShowsWhenTheConnectionDropsRightAfterComingBack() {
        TestBackend.signIn("dora", "secret7");
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        View banner = new View(store);
        banner.setId(R.id.no_connection_banner);
        banner.setVisibility(View.GONE);
        store.addContentView(banner, new ViewGroup.LayoutParams(1, 1));

        // back online, then offline again before the main thread has run either update
        store.onConnected();
        store.onDisconnected();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void myStickersMarkedVisibleBeforeItIsAttachedWaitsForItsScreen() {
        // a pager marks its page visible before adding it to the screen
        new MyStickersFragment().setUserVisibleHint(true);
    }
}
