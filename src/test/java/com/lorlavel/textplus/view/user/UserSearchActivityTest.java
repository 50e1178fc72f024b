package com.lorlavel.textplus.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The old app's user search, launched by explicit intent, finds a member through the backend and
 * opens the member's details.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        server.module(AccountEndpoints.class).addAccount("ann", "secret1");
        server.module(AccountEndpoints.class).addAccount("bob", "secret2");
        System.setProperty("gartabex.backend.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("gartabex.backend.url");
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        assertTrue(AppHost.idleUntil(done, 30_000));
    }

    @Test
    public void findsAMemberByUsernameAndOpensTheDetails() throws Exception {
        final TextPlusAPI.LoginResult[] login = new TextPlusAPI.LoginResult[1];
        App.from(RuntimeEnvironment.getApplication()).getTextPlusAPI().login("ann", "secret1", result -> login[0] = result);
        waitFor(() -> login[0] != null);

        UserSearchActivity activity = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_search)).setText(" bob ");
        AppHost.tap(activity.findViewById(R.id.user_search_button));
        final ListView list = (ListView) activity.findViewById(R.id.user_results_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        AppHost.tap(list.getChildAt(0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("bob", details.getStringExtra(UserDetailsFragment.EXTRA_USERNAME));
    }
}
