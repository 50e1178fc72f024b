package com.lorlavel.textplus.view.tptn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.view.tptn.BasePickTptnAreaCodeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The old app's number pickers, launched by explicit intent: the regions come from the backend
 * replacement's number areas, and picking an area takes a number there.
 */
@RunWith(RobolectricTestRunner.class)
public class PickTptnActivityTest {

    private BackendServer server;
    private AccountEndpoints.Account account;
    private App app;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        account = server.module(AccountEndpoints.class).addAccount("ann", "secret1");
        System.setProperty("gartabex.backend.url", server.baseUrl());
        app = App.from(RuntimeEnvironment.getApplication());
        final AtomicReference<TextPlusAPI.LoginResult> login = new AtomicReference<>();
        app.getTextPlusAPI().login("ann", "secret1", new TextPlusAPI.DataCallback<TextPlusAPI.LoginResult>() {
            @Override
            public void callback(TextPlusAPI.LoginResult data) {
                login.set(data);
            }
        });
        AppHost.idleUntil(() -> login.get() != null, 30000);
        assertEquals(TextPlusAPI.LoginResult.SUCCESS, login.get());
    }

    @After
    public void tearDown() {
        System.clearProperty("gartabex.backend.url");
        server.stop();
    }

    @Test
    public void listsTheRegionsOfCanada() throws Exception {
        PickTptnStateActivity activity = Robolectric.buildActivity(PickTptnStateActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.tptn_state_list);
        AppHost.idleUntil(() -> list.getAdapter().getCount() >= 2, 30000);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ontario", list.getAdapter().getItem(0));
        assertEquals("Quebec", list.getAdapter().getItem(1));
    }

    @Test
    public void pickingAnAreaTakesANumberThere() throws Exception {
        Intent intent = BasePickTptnAreaCodeFragment.getIntent(RuntimeEnvironment.getApplication(), "CA", "Ontario",
                new ArrayList<>(Arrays.asList("CA-416")), new ArrayList<>(Arrays.asList("416 Toronto")));
        PickTptnAreaCodeActivity activity = Robolectric.buildActivity(PickTptnAreaCodeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.tptn_area_code_list);
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() > 0, 5000));
        AppHost.tap(list.getChildAt(0));
        AppHost.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idleUntil(() -> app.getUserPrefs().getTptnPhoneNumber() != null, 30000);

        assertEquals(1, account.persona.tptns.size());
        assertTrue(String.valueOf(account.persona.tptns.get(0).get("phoneNumber")).startsWith("+1416"));
        assertNotNull(app.getUserPrefs().getTptnPhoneNumber());
    }
}
