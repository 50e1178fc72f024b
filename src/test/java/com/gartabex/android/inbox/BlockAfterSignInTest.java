package com.gartabex.android.inbox;

import static backend.TestBackend.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.ServiceUrlBuilder;
import backend.AccountEndpoints;
import backend.contacts.ContactEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.BlockListActivity;
import com.gartabex.android.activity.ConversationActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.activity.LogoutActivity;
import com.gartabex.android.activity.UserProfileActivity;
import com.gartabex.android.fragment.BaseBlockingFragment;
import com.lorlavel.textplus.R;

/**
 * Ann blocks Bob and a number from their conversations' menus; after she signs out and in again the
 * block list still holds both and Bob's texts stay out, and unblocking the number there lifts it on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockAfterSignInTest {

    private static final String ANN = "ann.blocks@app.example";
    private static final String BOB = "bob.blocked@app.example";
    private static final String CARL = "carl.friend@app.example";
    private static final String NUMBER = "+12025550166";

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("ann.blocks", "secret1");
    }

    private static void confirm(FragmentActivity activity, String tag) {
        assertTrue(AppHost.idleUntil(() -> shown(activity, tag) != null && ((DialogFragment) shown(activity, tag)).getDialog() != null, 30000));
        AppHost.tap(((AlertDialog) ((DialogFragment) shown(activity, tag)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the inbox's top row (the newest conversation) and blocks its party from the conversation's menu. */
    private static Activity blockFromInbox(Activity home) {
        AppHost.tap(((RecyclerView) home.findViewById(R.id.list)).getChildAt(0));
        Activity[] conversation = {home};
        assertTrue(AppHost.idleUntil(() -> (conversation[0] = AppHost.follow(conversation[0], 100)) instanceof ConversationActivity, 30000));
        shadowOf(conversation[0]).clickMenuItem(R.id.menu_block);
        confirm((FragmentActivity) conversation[0], BaseBlockingFragment.TAG_DIALOG_BLOCKING_CONFIRMATION);
        return conversation[0];
    }

    /** Back from a conversation: the app opens the home screen on its conversations tab. */
    private static HomeActivity back(Activity conversation) {
        AppHost.back(conversation);
        Activity[] back = {conversation};
        assertTrue(AppHost.idleUntil(() -> (back[0] = AppHost.follow(back[0], 100)) instanceof HomeActivity, 30000));
        return (HomeActivity) back[0];
    }

    /** More tab -> sign-out row: the sign-out screen. */
    private static Activity signOutScreen(HomeActivity home) {
        AppHost.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0)).getChildAt(HomeActivity.TAB_MORE));
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_sign_out) != null, 30000));
        AppHost.tap(home.findViewById(R.id.more_sign_out));
        Activity[] screen = {home};
        assertTrue("the sign-out row opened " + screen[0], AppHost.idleUntil(() -> (screen[0] = AppHost.follow(screen[0], 100)) instanceof LogoutActivity, 30000));
        return screen[0];
    }

    /** The sign-out screen's "Sign out", until the landing screen shows. */
    static void signOut(HomeActivity home) {
        Activity[] screen = {signOutScreen(home)};
        AppHost.tap(screen[0].findViewById(R.id.no_matchables_sign_out));
        assertTrue(AppHost.idleUntil(() -> (screen[0] = AppHost.follow(screen[0], 100)) instanceof LandingPageActivity, 30000));
    }

    @Test
    public void theBlockListOutlivesSigningOutAndIn() {
        HomeActivity home = AppHost.signIn("ann.blocks", "secret1");
        InboxTest.text(BOB, ANN, "hi ann");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains("hi ann"), 30000));
        Activity blocked = blockFromInbox(home);
        assertTrue(AppHost.idleUntil(() -> AppHost.backend.module(ContactEndpoints.class).blockedBy(ANN).contains(BOB), 30000));
        // a text from a number (a JID on the app's SMS domain); its conversation blocks the number
        HomeActivity inbox = back(blocked);
        InboxTest.text(NUMBER + "@" + ServiceUrlBuilder.smsDomain, ANN, "win a prize");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(inbox).contains("win a prize"), 30000));
        blockFromInbox(inbox);
        assertTrue(AppHost.idleUntil(() -> AppHost.backend.module(ContactEndpoints.class).blockedBy(ANN).size() == 2, 30000));
        signOut(inbox);

        InboxTest.text(BOB, ANN, "are you there?");
        InboxTest.text(CARL, ANN, "carl here");
        HomeActivity again = AppHost.signIn("ann.blocks", "secret1");
        // the sign-in's history sync lists what came while she was away
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(again).contains("carl.friend"), 30000));
        RecyclerView list = again.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("bob.blocked".equals(((TextView) list.getChildAt(i).findViewById(R.id.conversation_title)).getText().toString())) {
                AppHost.tap(list.getChildAt(i));
            }
        }
        Activity[] opened = {again};
        assertTrue(AppHost.idleUntil(() -> (opened[0] = AppHost.follow(opened[0], 100)) instanceof ConversationActivity, 30000));
        Activity withBob = opened[0];
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(withBob).contains("hi ann"), 30000));
        assertFalse(AppHost.texts(withBob).contains("are you there?"));

        // her profile, from the sign-out screen's button to add an e-mail or number, lists her blocks
        Activity signOutScreen = signOutScreen(back(withBob));
        AppHost.tap(signOutScreen.findViewById(R.id.no_matchables_add_email_or_phone_button));
        Activity[] profile = {signOutScreen};
        assertTrue(AppHost.idleUntil(() -> (profile[0] = AppHost.follow(profile[0], 100)) instanceof UserProfileActivity, 30000));
        AppHost.tap(profile[0].findViewById(R.id.blocked_contact_list_view));
        Activity[] blockList = {profile[0]};
        assertTrue(AppHost.idleUntil(() -> (blockList[0] = AppHost.follow(blockList[0], 100)) instanceof BlockListActivity, 30000));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(blockList[0]).containsAll(List.of("2 of 100 blocked", NUMBER)), 30000));

        // the number's row unblocks it: the backend keeps only Bob
        RecyclerView rows = blockList[0].findViewById(R.id.blocked_contact_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (NUMBER.equals(((TextView) rows.getChildAt(i).findViewById(R.id.contact_method_title)).getText().toString())) {
                AppHost.tap(rows.getChildAt(i).findViewById(R.id.unblock_contact_view));
            }
        }
        confirm((FragmentActivity) blockList[0], BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION);
        assertTrue(AppHost.idleUntil(() -> AppHost.backend.module(ContactEndpoints.class).blockedBy(ANN).equals(List.of(BOB)), 30000));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(blockList[0]).contains("1 of 100 blocked"), 30000));
    }
}
