package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gartabex.android.services.AudioVoiceChatService;
import com.google.android.search.verification.client.SearchActionVerificationClientService;

import backend.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice-action entry hands its intent to AudioVoiceChatService; a verified action opens the
 * app's screen for it (sharing text opens the compose screen), an unverified one opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioVoiceChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SearchActionVerificationClientService.setVerifiesForTesting(false);
    }

    /** Opens the voice-action screen and runs the service it started; returns the screen it opens. */
    private Intent speak(Intent voiceAction) {
        AudioVoiceChatActivity screen = Robolectric.buildActivity(AudioVoiceChatActivity.class, voiceAction).setup().get();
        assertTrue(screen.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioVoiceChatService.class.getName(), started.getComponent().getClassName());
        AudioVoiceChatService service = Robolectric.buildService(AudioVoiceChatService.class, started).create().startCommand(0, 1).get();
        // The service handles the action on its worker thread and then stops itself.
        TestBackend.await(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent sendText() {
        return new Intent(app, AudioVoiceChatActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "on my way");
    }

    @Test
    public void aVerifiedVoiceActionOpensTheAppsComposeScreen() {
        SearchActionVerificationClientService.setVerifiesForTesting(true);

        Intent opened = speak(sendText());

        assertEquals(ComposeActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertEquals("on my way", opened.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anUnverifiedVoiceActionOpensNothing() {
        assertNull(speak(sendText()));
    }
}
