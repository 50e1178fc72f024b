package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.LoginActivity;
import com.gartabex.android.activity.RegisterActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.BackendServer;
import backend.TestBackend;

/**
 * The animated landing, signed out, in a plain activity: its pages turn from the welcome page to
 * the sign-in prompt, whose sign-up leads to the registration form, and its log-in button to
 * the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedLandingPageFragmentTest {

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
    public void pagesLeadToSignUpAndSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.LOCATION_PERMISSIONS);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AnimatedLandingPageFragment landing = new AnimatedLandingPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, landing).commitNow();

        ViewPager pager = landing.viewPager;
        await(() -> pager.getAdapter() != null && pager.findViewById(R.id.landing_page_1_title) != null);
        assertEquals(host.getString(R.string.onboarding_screen_one_title),
                ((TextView) pager.findViewById(R.id.landing_page_1_title)).getText().toString());

        int last = pager.getAdapter().getCount() - 1;
        for (int page = 1; page <= last; page++) {
            pager.setCurrentItem(page, false);
        }
        await(() -> pager.findViewById(R.id.landing_page_6_sign_up) != null);
        AppHost.tap(pager.findViewById(R.id.landing_page_6_sign_up));
        assertEquals(RegisterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        AppHost.tap(landing.logInButton);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
