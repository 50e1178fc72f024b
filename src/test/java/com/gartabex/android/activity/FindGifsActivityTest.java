package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.gartabex.android.AppHost;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.picker.ZalnomexPickerFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.MediaEndpoints;

@RunWith(RobolectricTestRunner.class)
public class FindGifsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    /** The GIF picked in the picker goes back to the conversation as the screen's result. */
    @Test
    public void thePickedGifIsTheScreensResult() {
        Zalnomex published = AppHost.backend.module(MediaEndpoints.class).publishGif("waving cat", new byte[]{'G', 'I', 'F'});
        FindGifsActivity activity = Robolectric.buildActivity(FindGifsActivity.class).setup().get();
        AppHost.idleMoment();
        ZalnomexPickerFragment picker = (ZalnomexPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("ZalnomexPickerFragment");

        picker.select(0);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Zalnomex picked = (Zalnomex) shadow.getResultIntent().getSerializableExtra(FindGifsActivity.ZALNOMEX_BUNDLE_TAG);
        assertEquals(published.getGfyId(), picked.getGfyId());
    }
}
