package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.LogoutActivity;
import com.gartabex.android.activity.UpdateNameActivity;
import com.gartabex.android.activity.UserProfileActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class UpdateNameFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void theNameEnteredShowsOnTheProfile() {
        AccountEndpoints.Account paula = TestBackend.accounts(server).addAccount("pia16615", "secret7");
        HomeActivity home = TestBackend.signIn("pia16615", "secret7");
        Activity profile = profile(signOutScreen(home));
        AppHost.tap(profile.findViewById(R.id.name_row));
        Activity name = AppHost.follow(profile, 1000);
        assertTrue(name instanceof UpdateNameActivity);

        ((EditText) name.findViewById(R.id.first_name_editText)).setText("Paula");
        ((EditText) name.findViewById(R.id.last_name_editText)).setText("Quist");
        AppHost.tap(name.findViewById(R.id.save_name_button));
        Activity[] shown = {name};
        assertTrue(AppHost.idleUntil(() -> (shown[0] = AppHost.follow(shown[0], 100)) == profile
                && AppHost.texts(profile).contains("Paula Quist"), 30000));
        assertEquals("Paula Quist", paula.persona.firstName + " " + paula.persona.lastName);

        // left for the sign-out screen and opened again from there
        Activity again = profile(AppHost.back(profile));
        assertTrue(again != profile);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(again).contains("Paula Quist"), 30000));
    }

    /** More tab -> sign-out row: the sign-out screen. */
    private static Activity signOutScreen(HomeActivity home) {
        AppHost.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0)).getChildAt(HomeActivity.TAB_MORE));
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_sign_out) != null, 30000));
        AppHost.tap(home.findViewById(R.id.more_sign_out));
        Activity signOut = AppHost.follow(home, 1000);
        assertTrue(signOut instanceof LogoutActivity);
        return signOut;
    }

    /** The sign-out screen's button to add an e-mail or number: the profile. */
    private static Activity profile(Activity signOut) {
        AppHost.tap(signOut.findViewById(R.id.no_matchables_add_email_or_phone_button));
        Activity[] profile = {signOut};
        assertTrue(AppHost.idleUntil(() -> (profile[0] = AppHost.follow(profile[0], 100)) instanceof UserProfileActivity, 30000));
        return profile[0];
    }
}
