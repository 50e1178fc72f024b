package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.VerificationsActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.BackendServer;
import backend.TestBackend;

/** The verify dialog's add-number tap goes through FragmentActionConsumer to the number verification. */
@RunWith(RobolectricTestRunner.class)
public class FragmentActionConsumerTest {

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
    public void addNumberOpensTheNumberVerification() {
        TestBackend.accounts(server).addAccount("vic", "secret7");
        TestBackend.signIn("vic", "secret7");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VerifyDialogFragment dialog = VerifyDialogFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(dialog, VerifyDialogFragment.TAG).commitNow();

        AppHost.tap(dialog.getView().findViewById(R.id.verifyAddNumber));
        AppHost.idleMoment();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerificationsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(VerificationsActivity.VERIFICATION_TYPE_KEY, -1));
    }
}
