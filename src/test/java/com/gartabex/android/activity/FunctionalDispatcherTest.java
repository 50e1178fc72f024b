package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.gartabex.android.adapter.HomeActivityPagerAdapter;
import com.gartabex.android.communication.CommunicationTabFragment;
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

/** A home screen opened on the calls waits for the More page (FunctionalDispatcher's filter), then shows the calls sub tab. */
@RunWith(RobolectricTestRunner.class)
public class FunctionalDispatcherTest {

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
    public void homeOpenedOnTheCallsSelectsTheCallsSubTabOnceTheMorePageIsThere() {
        TestBackend.accounts(server).addAccount("cal", "secret7");
        TestBackend.signIn("cal", "secret7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeActivity.GARTABEX_INT_NAVIGATE, HomeActivity.TAB_CALLS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        HomeActivityPagerAdapter pages = (HomeActivityPagerAdapter) ((ViewPager) home.findViewById(R.id.layout_home_viewpager)).getAdapter();

        await(() -> pages.getRegisteredFragment(HomeActivity.TAB_COMMUNICATIONS) != null
                && ((CommunicationTabFragment) pages.getRegisteredFragment(HomeActivity.TAB_COMMUNICATIONS)).getCurrentTab() == 1);
        assertEquals(1, ((CommunicationTabFragment) pages.getRegisteredFragment(HomeActivity.TAB_COMMUNICATIONS)).getCurrentTab());
    }
}
