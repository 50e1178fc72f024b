package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.gartabex.android.video.VideoTrimmerDialogFragment;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiMediaMenuFragmentTest {

    /** Job 2: a gallery video goes through the trimmer; the trimmed file is handed to the conversation. */
    @Test
    public void aGalleryVideoIsTrimmedAndHandedToTheConversation() throws Exception {
        MultiMediaMenuFragment menu = MultiMediaMenuFragment.getInstance();
        MediaPickerHost conversation = MediaPickerHost.show(menu, MultiMediaMenuFragment.TAG);
        File clip = new File(menu.requireContext().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        Uri video = Uri.fromFile(clip);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(menu.requireContext(), video), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(menu.requireContext(), video, null), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[256]);

        menu.onActivityResult(MultiMediaMenuFragment.REQUEST_SELECT_A_VIDEO, Activity.RESULT_OK, new Intent().setData(video));
        shadowOf(Looper.getMainLooper()).idle();
        VideoTrimmerDialogFragment trimmer = null;
        for (Fragment shown : conversation.getChildFragmentManager().getFragments()) {
            if (shown instanceof VideoTrimmerDialogFragment) {
                trimmer = (VideoTrimmerDialogFragment) shown;
            }
        }
        trimmer.getView().findViewById(R.id.preview_confirm_video).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (conversation.picked.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(1, conversation.picked.size());
        assertTrue(new File(conversation.picked.get(0)).length() > 0);
    }
}
