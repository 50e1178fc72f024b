package com.gartabex.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoTrimmerDialogFragmentTest {

    /** Job 2: the trimmer writes the picked video's selected range to a file and hands its URI to the conversation. */
    @Test
    public void confirmingHandsOverTheTrimmedVideo() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        Uri video = Uri.fromFile(clip);
        DataSource source = DataSource.toDataSource(activity, video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, video, null), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[256]);
        VideoTrimmerDialogFragment trimmer = VideoTrimmerDialogFragment.newInstance(video);
        List<Uri> confirmed = new ArrayList<>();
        trimmer.getVideoConfirmObservable().subscribe(confirmed::add);

        trimmer.show(activity.getSupportFragmentManager(), VideoTrimmerDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        trimmer.getView().findViewById(R.id.preview_confirm_video).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (confirmed.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, confirmed.size());
        assertTrue(new File(confirmed.get(0).getPath()).exists());
    }
}
