package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.conversations.ChatSession;
import backend.AccountEndpoints;
import backend.store.StoreCatalogue;
import backend.store.StoreLedger;
import com.gartabex.android.AppHost;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.data.Conversation;
import com.gartabex.user.UserService;

@RunWith(RobolectricTestRunner.class)
public class StickerTrayFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
        AccountEndpoints accounts = ChatSession.backend.module(AccountEndpoints.class);
        // ann bought the cats pack 40 days ago; the dogs pack is paid and not hers
        StoreCatalogue.markPaid("sticker-token-1", "sticker_pack_cats");
        StoreLedger.registerPurchase(accounts.account("ann").id, "sticker-token-1");
        accounts.setEntitlementStart(accounts.account("ann"), "STICKERS_CATS", System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    /** A bought pack whose entitlement has expired is locked again: the conversation's attachment tray offers no stickers. */
    @Test
    public void anExpiredPackIsLocked() {
        ChatSession.signIn("ann");
        UserService users = ChatSession.app().appComponents.getUserService();
        // ann's entitlements (the expired one too) are loaded
        ChatSession.await(() -> users.getUser() != null && users.getUser().hasEntitlement("STICKERS_CATS", false));
        Conversation conversation = ChatSession.controller().getOrCreateConversation(
                ChatSession.app().appComponents.contactManager.getContactMethod("bob@app.example"));
        ConversationFragment screen = ChatSession.open(conversation);

        AppHost.tap(screen.attachmentButton);
        ChatSession.await(() -> screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG) != null
                && AppHost.texts(screen.requireActivity()).contains(screen.getString(R.string.voice_message)));

        // the tray knows both packs, and ann's is no longer valid
        EntitlementFilter catalogue = (EntitlementFilter) ChatSession.app().appComponents.getSubscriptionBus();
        assertEquals(2, catalogue.stickersEntitlement.getStickerEntitlements().length);
        List<String> shown = AppHost.texts(screen.requireActivity());
        assertFalse(shown.toString(), shown.contains(screen.getString(R.string.sticker_message)));
        // the six other items fill one page: a sticker item would have opened a second
        ViewPager pages = screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG).getView()
                .findViewById(R.id.multimedia_menu_viewPager);
        assertEquals(1, pages.getAdapter().getCount());
    }
}
