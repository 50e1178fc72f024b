package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The feedback screen launched by an explicit intent: a message is handed to Appboy and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class ComposeEmailActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private ComposeEmailActivity open() {
        TestBackend.accounts(server).addAccount("fern", "secret7");
        TestBackend.signIn("fern", "secret7");
        ComposeEmailActivity activity = Robolectric.buildActivity(ComposeEmailActivity.class).setup().get();
        AppHost.idleMoment();
        return activity;
    }

    @Test
    public void sendingFeedbackClosesTheScreen() {
        ComposeEmailActivity activity = open();
        ((EditText) activity.findViewById(R.id.edittext_email_from)).setText("fern@example.com");
        ((EditText) activity.findViewById(R.id.edittext_body)).setText("The dialer hangs");
        AppHost.tap(activity.findViewById(R.id.button_send_email));

        assertTrue(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyMessageIsRefused() {
        ComposeEmailActivity activity = open();
        ((EditText) activity.findViewById(R.id.edittext_email_from)).setText("fern@example.com");
        AppHost.tap(activity.findViewById(R.id.button_send_email));

        assertFalse(activity.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_error_missing_body), ShadowToast.getTextOfLatestToast());
    }
}
