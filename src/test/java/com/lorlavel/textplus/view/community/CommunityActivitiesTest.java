package com.lorlavel.textplus.view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.view.community.BaseCommunityAboutFragment;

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
import backend.communities.CommunityEndpoints;

/**
 * The old app's community screens, launched by explicit intent, work against the communities
 * module of the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivitiesTest {

    private BackendServer server;
    private CommunityEndpoints.Community hikers;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        AccountEndpoints accounts = server.module(AccountEndpoints.class);
        accounts.addAccount("ann", "secret1");
        hikers = server.module(CommunityEndpoints.class).addCommunity(accounts.addAccount("bob", "secret2"),
                "hikers", "Trails on weekends", 0, 0);
        System.setProperty("gartabex.backend.url", server.baseUrl());
        final TextPlusAPI.LoginResult[] login = new TextPlusAPI.LoginResult[1];
        App.from(RuntimeEnvironment.getApplication()).getTextPlusAPI().login("ann", "secret1", result -> login[0] = result);
        waitFor(() -> login[0] != null);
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
    public void aboutScreenJoinsAnOpenCommunityAndOpensItsPosts() throws Exception {
        Intent intent = BaseCommunityAboutFragment.getIntent(RuntimeEnvironment.getApplication(), hikers.id, "hikers", "bob",
                "bob", 1, "none", "Trails on weekends", 0, 0, "false", false);
        final CommunityAboutActivity activity = Robolectric.buildActivity(CommunityAboutActivity.class, intent).setup().get();
        assertEquals("hikers", ((TextView) activity.findViewById(R.id.community_name)).getText().toString());

        AppHost.tap(activity.findViewById(R.id.community_join));
        waitFor(() -> activity.isFinishing());

        Intent posts = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostsActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("approved", hikers.members.get(server.module(AccountEndpoints.class).account("ann").id));
    }

    @Test
    public void aPrivateCommunityOffersNoJoin() {
        Intent intent = BaseCommunityAboutFragment.getIntent(RuntimeEnvironment.getApplication(), hikers.id, "hikers", "bob",
                "bob", 1, "none", "Trails on weekends", 1, 0, "false", false);
        CommunityAboutActivity activity = Robolectric.buildActivity(CommunityAboutActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.community_join).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.community_private).getVisibility());
    }

    @Test
    public void listShowsTheCommunitiesTheUserBelongsTo() throws Exception {
        hikers.members.put(server.module(AccountEndpoints.class).account("ann").id, "approved");
        hikers.accounts.put(server.module(AccountEndpoints.class).account("ann").id, server.module(AccountEndpoints.class).account("ann"));

        CommunityListActivity activity = Robolectric.buildActivity(CommunityListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.community_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        AppHost.tap(list.getChildAt(0));
        Intent posts = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityPostsActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(hikers.id, posts.getStringExtra("communityId"));
    }
}
