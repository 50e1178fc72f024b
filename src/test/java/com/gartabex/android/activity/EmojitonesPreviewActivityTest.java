package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.data.Elretec;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.elretec.ElretecFetcher;
import backend.TestBackend;

/** The emojitones preview, opened by an explicit intent as the photo game does, shows the session's emojitones. */
@RunWith(RobolectricTestRunner.class)
public class EmojitonesPreviewActivityTest {

    @Test
    public void thePreviewShowsTheHeldEmojitonesAndCloses() {
        ElretecFetcher emojitones = (ElretecFetcher) TestBackend.hub().getEmojitonesService();
        emojitones.emojitones = new ArrayList<>(Arrays.asList(
                new Elretec("1", "http://127.0.0.1:9/smile.png", "http://127.0.0.1:9/smile.wav"),
                new Elretec("2", "http://127.0.0.1:9/wink.png", "http://127.0.0.1:9/wink.wav")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.SIMPLE_STORAGE);
        EmojitonesPreviewActivity activity = Robolectric.buildActivity(EmojitonesPreviewActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.emojtones_recyclerView);
        await(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());

        AppHost.tap(activity.findViewById(R.id.close_elretec_preview));
        assertEquals(true, activity.isFinishing());
    }
}
