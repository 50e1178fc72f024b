package com.gartabex.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gartabex.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaProgressBarTest {

    /** A received voice note plays back on its bar, which tells its row when it ends. */
    @Test
    public void aVoiceNotePlaysToItsEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String note = "file:///data/voice_note.m4a";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, android.net.Uri.parse(note)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaProgressBar bar = new MediaProgressBar(activity);
        activity.setContentView(bar);
        boolean[] completed = {false};
        bar.setMediaProgressBarListener(new MediaProgressBar.ProgressBarListener() {
            @Override
            public void onCompleted() {
                completed[0] = true;
            }

            @Override
            public void onError() {
            }

            @Override
            public void onReset() {
            }
        });

        bar.setVoiceNoteUri(note);
        AppHost.idleUntil(() -> bar.getMax() == 3000, 2000);
        assertEquals(3000, bar.getMax());
        bar.play();
        assertTrue(bar.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

        assertTrue(completed[0]);
        assertFalse(bar.isPlaying());
    }
}
