package com.gartabex.android.fragment;

import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import backend.AccountEndpoints;
import backend.contacts.ContactEndpoints;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.BlockListActivity;
import com.gartabex.android.activity.HomeActivity;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;

/**
 * A user blocked before this sign-in shows on the block list (More -> sign out -> add an e-mail
 * or phone -> the profile's blocked contacts), counted against the limit, and its Unblock lifts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListFragmentTest {

    private static final String ERIN = "erin.blocks@app.example";
    private static final String DAN = "dan.blocked@app.example";

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("erin.blocks", "secret5");
        AppHost.backend.module(AccountEndpoints.class).addAccount("dan.blocked", "secret6");
    }

    @Test
    public void aUserBlockedBeforeSignInShowsAndUnblocks() {
        AppHost.backend.module(ContactEndpoints.class).blocked.computeIfAbsent(ERIN, k -> new LinkedHashSet<>()).add(DAN);
        HomeActivity home = AppHost.signIn("erin.blocks", "secret5");

        AppHost.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0)).getChildAt(HomeActivity.TAB_MORE));
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_sign_out) != null, 5000));
        AppHost.tap(home.findViewById(R.id.more_sign_out));
        Activity signOut = AppHost.follow(home, 1000);
        AppHost.tap(signOut.findViewById(R.id.no_matchables_add_email_or_phone_button));
        Activity profile = AppHost.follow(signOut, 1000);
        AppHost.tap(profile.findViewById(R.id.blocked_contact_list_view));
        FragmentActivity blockList = (FragmentActivity) AppHost.follow(profile, 1000);
        assertEquals(BlockListActivity.class, blockList.getClass());
        assertTrue(AppHost.texts(blockList).toString(), AppHost.idleUntil(() -> AppHost.texts(blockList).contains("dan.blocked"), 5000));
        assertTrue(AppHost.texts(blockList).toString(), AppHost.texts(blockList).contains("1 of 100 blocked"));

        AppHost.tap(blockList.findViewById(R.id.unblock_contact_view));
        String tag = BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION;
        assertTrue(AppHost.idleUntil(() -> shown(blockList, tag) != null && ((DialogFragment) shown(blockList, tag)).getDialog() != null, 5000));
        AppHost.tap(((AlertDialog) ((DialogFragment) shown(blockList, tag)).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppHost.idleUntil(() -> AppHost.backend.module(ContactEndpoints.class).blockedBy(ERIN).isEmpty(), 30000));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(blockList).contains("0 of 100 blocked"), 5000));
        // the unblocked row leaves the list as its removal animates (1 s)
        assertTrue(AppHost.texts(blockList).toString(), AppHost.idleUntil(() -> !AppHost.texts(blockList).contains("dan.blocked"), 5000));
    }
}
