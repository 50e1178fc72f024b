package com.gartabex.android.inbox;

import static backend.TestBackend.shown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountEndpoints;
import backend.contacts.ContactEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.activity.UserProfileActivity;
import com.gartabex.android.fragment.BaseBlockingFragment;
import com.lorlavel.textplus.R;

/** Ann blocks Bob from their conversation's menu; after she signs out and in again the block list still holds him and his texts stay out. */
@RunWith(RobolectricTestRunner.class)
public class BlockAfterSignInTest {

    private static final String ANN = "ann.blocks@app.example";
    private static final String BOB = "bob.blocked@app.example";
    private static final String CARL = "carl.friend@app.example";

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("ann.blocks", "secret1");
    }

    private static void confirm(FragmentActivity activity, String tag) {
        assertTrue(AppHost.idleUntil(() -> shown(activity, tag) != null && ((DialogFragment) shown(activity, tag)).getDialog() != null, 5000));
        ((AlertDialog) ((DialogFragment) shown(activity, tag)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** More tab -> sign-out row -> "Sign out", until the landing screen shows. */
    static void signOut(HomeActivity home) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0)).getChildAt(HomeActivity.TAB_MORE).performClick();
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_sign_out) != null, 5000));
        home.findViewById(R.id.more_sign_out).performClick();
        Activity[] screen = {AppHost.follow(home, 1000)};
        screen[0].findViewById(R.id.no_matchables_sign_out).performClick();
        assertTrue(AppHost.idleUntil(() -> (screen[0] = AppHost.follow(screen[0], 100)) instanceof LandingPageActivity, 30000));
    }

    @Test
    public void theBlockListOutlivesSigningOutAndIn() {
        HomeActivity home = AppHost.signIn("ann.blocks", "secret1");
        InboxTest.text(BOB, ANN, "hi ann");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(home).contains("hi ann"), 30000));
        ((RecyclerView) home.findViewById(R.id.list)).getChildAt(0).performClick();
        FragmentActivity conversation = (FragmentActivity) AppHost.follow(home, 3000);
        shadowOf(conversation).clickMenuItem(R.id.menu_block);
        confirm(conversation, BaseBlockingFragment.TAG_DIALOG_BLOCKING_CONFIRMATION);
        assertTrue(AppHost.idleUntil(() -> AppHost.backend.module(ContactEndpoints.class).blockedBy(ANN).contains(BOB), 30000));
        signOut(home);

        InboxTest.text(BOB, ANN, "are you there?");
        InboxTest.text(CARL, ANN, "carl here");
        HomeActivity again = AppHost.signIn("ann.blocks", "secret1");
        // the sign-in's history sync lists what came while she was away
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(again).contains("carl.friend"), 30000));
        RecyclerView list = again.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("bob.blocked".equals(((TextView) list.getChildAt(i).findViewById(R.id.conversation_title)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        Activity withBob = AppHost.follow(again, 3000);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(withBob).contains("hi ann"), 30000));
        assertFalse(AppHost.texts(withBob).contains("are you there?"));

        Activity profile = AppHost.show(new Intent(AppHost.app(), UserProfileActivity.class));
        profile.findViewById(R.id.blocked_contact_list_view).performClick();
        Activity blockList = AppHost.follow(profile, 3000);
        assertTrue(AppHost.texts(blockList).contains("1 of 100 blocked"));
    }
}
