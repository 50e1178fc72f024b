package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import backend.BackendServer;
import backend.TestBackend;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

/** The invite overlay: next goes on to inviting friends and the overlay closes when that returns; maybe later closes it at once. */
@RunWith(RobolectricTestRunner.class)
public class InviteOverlayActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private InviteOverlayActivity open() {
        TestBackend.accounts(server).addAccount("kira", "secret7");
        TestBackend.signIn("kira", "secret7");
        return Robolectric.buildActivity(InviteOverlayActivity.class).setup().get();
    }

    @Test
    public void nextOpensTheInviteScreenAndItsReturnClosesTheOverlay() {
        InviteOverlayActivity overlay = open();
        AppHost.tap(overlay.findViewById(R.id.next_invitation_Button));

        ShadowActivity.IntentForResult started = shadowOf(overlay).getNextStartedActivityForResult();
        assertEquals(InviteFriendsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1337, started.requestCode);

        shadowOf(overlay).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(overlay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(overlay).getResultCode());
        assertTrue(shadowOf(overlay).getResultIntent().getBooleanExtra("com.gartabex.android.INTENT_FIND_FRIENDS_STATUS", false));
    }

    @Test
    public void maybeLaterClosesWithoutFindingFriends() {
        InviteOverlayActivity overlay = open();
        AppHost.tap(overlay.findViewById(R.id.maybe_later_textView));

        assertTrue(overlay.isFinishing());
        Intent result = shadowOf(overlay).getResultIntent();
        assertFalse(result.getBooleanExtra("com.gartabex.android.INTENT_FIND_FRIENDS_STATUS", true));
    }
}
