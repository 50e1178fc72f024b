package com.gartabex.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.RiskyPixAddPlayersActivity;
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

@RunWith(RobolectricTestRunner.class)
public class FunEventStarterTest {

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
    public void playNowInTheRiskyPixPromptOpensThePlayerPicker() {
        TestBackend.accounts(server).addAccount("liam", "secret4");
        TestBackend.signIn("liam", "secret4");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new FunEventStarter().startRiskyPix(activity);
        String tag = "com.gartabex.android.fragment.FRAGMENT_TAG_RISKY_PIC";
        assertTrue(AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000));
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        AppHost.tap(prompt.getDialog().findViewById(R.id.risky_pic_default_button));

        assertEquals(RiskyPixAddPlayersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
