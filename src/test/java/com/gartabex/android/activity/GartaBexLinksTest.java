package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import tptn.TptnSession;

/**
 * Deep links route to their screens; the offerwall link opens the top-up tab once.
 */
@RunWith(RobolectricTestRunner.class)
public class GartaBexLinksTest {

    private TptnSession session;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("linkuser", "secret1");
    }

    @After
    public void tearDown() {
        session.close();
    }

    private ShadowApplication open(String link) {
        Robolectric.buildActivity(GartaBexLinks.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return shadowOf(session.app);
    }

    /**
     * The screen a link lands on: the last activity started, after its parent stack. Robolectric
     * hands the started activities back newest first.
     */
    private String landing(String link) {
        return open(link).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void linksRouteToTheirScreens() {
        assertEquals(SettingsActivity.class.getName(), landing("gartabex-link://settings"));
        assertEquals(MoreActivity.class.getName(), landing("gartabex-link://more"));
        assertEquals(ApnSettingsActivity.class.getName(), landing("gartabex-link://npgoapnconfig"));
        assertEquals(ThemePickerActivity.class.getName(), landing("gartabex-link://themes"));
        assertEquals(RemoveAdsActivity.class.getName(), landing("gartabex-link://removeads"));
        // without an own number yet, my-number leads to choosing one
        assertEquals(CustomizeNumberActivity.class.getName(), landing("gartabex-link://mynumber"));
    }

    @Test
    public void offerwallLinkOpensTopUpOnce() {
        ShadowApplication app = open("gartabex-link://offerwall");
        Intent home = app.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(true, home.getBooleanExtra("com.android.gartabex.LAUNCH_OFFERWALL", false));
        assertNull(app.getNextStartedActivity());
    }
}
