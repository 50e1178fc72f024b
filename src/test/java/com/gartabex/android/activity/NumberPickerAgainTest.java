package com.gartabex.android.activity;

import static com.gartabex.android.AppHost.follow;
import static com.gartabex.android.AppHost.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import backend.AccountEndpoints;
import tptn.TptnManager;

/** The number picker opened from the More tab shortly after the locales were fetched in this process. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerAgainTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        AppHost.startBackend();
    }

    @Test
    public void thePickerListsTheStatesWithinFiveMinutesOfAnEarlierFetch() {
        AccountEndpoints accounts = AppHost.backend.module(AccountEndpoints.class);
        accounts.addVerified(accounts.addAccount("petra", "secret6"), "petra@mail.example", "EMAIL");
        HomeActivity home = AppHost.signIn("petra", "secret6");
        // the picker of an earlier app in this process fetched the locales a minute ago (the time is static)
        TptnManager.lastFetchTime = System.currentTimeMillis() - 60000;

        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        tabs.getChildAt(HomeActivity.TAB_MORE).performClick();
        assertTrue(idleUntil(() -> home.findViewById(R.id.more_my_number) != null, 5000));
        home.findViewById(R.id.more_my_number).performClick();
        Activity picker = follow(home, 1000);
        assertTrue(picker instanceof CustomizeNumberActivity);

        assertTrue(idleUntil(() -> {
            picker.findViewById(R.id.spinner_state).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 10000));
        ListAdapter states = ((ListView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.item_listview)).getAdapter();
        boolean texas = false;
        for (int i = 0; i < states.getCount(); i++) {
            texas |= "Texas".equals(states.getItem(i));
        }
        assertTrue(texas);
    }
}
