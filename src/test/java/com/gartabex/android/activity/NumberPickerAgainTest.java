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

/** The number picker opened from the More tab, closed, and opened again within five minutes of its fetch. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerAgainTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        AppHost.startBackend();
    }

    @Test
    public void thePickerListsTheStatesWhenOpenedAgainWithinFiveMinutes() {
        AccountEndpoints accounts = AppHost.backend.module(AccountEndpoints.class);
        accounts.addVerified(accounts.addAccount("petra", "secret6"), "petra@mail.example", "EMAIL");
        HomeActivity home = AppHost.signIn("petra", "secret6");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        AppHost.tap(tabs.getChildAt(HomeActivity.TAB_MORE));
        assertTrue(idleUntil(() -> home.findViewById(R.id.more_my_number) != null, 30000));

        // the first opening fetches the states; the user looks at them and goes back
        Activity first = openPicker(home);
        assertTrue(listsTexas(first));
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.back(first);
        assertTrue(first.isFinishing());

        Activity again = openPicker(home);
        assertTrue(listsTexas(again));
    }

    /** Taps My number on the More tab; returns the picker that shows. */
    private static Activity openPicker(HomeActivity home) {
        AppHost.tap(home.findViewById(R.id.more_my_number));
        Activity[] picker = {home};
        assertTrue(idleUntil(() -> (picker[0] = follow(picker[0], 100)) instanceof CustomizeNumberActivity, 30000));
        return picker[0];
    }

    /**
     * Taps the state field and reads its list; a list shown before the states were fetched is
     * closed and the field tapped again. True once the list names Texas.
     */
    private static boolean listsTexas(Activity picker) {
        return idleUntil(() -> {
            AppHost.tap(picker.findViewById(R.id.spinner_state));
            AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
            ListAdapter states = ((ListView) list.findViewById(R.id.item_listview)).getAdapter();
            for (int i = 0; i < states.getCount(); i++) {
                if ("Texas".equals(states.getItem(i))) {
                    return true;
                }
            }
            list.dismiss();
            return false;
        }, 30000);
    }
}
