package com.gartabex.android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityCameraBindingTest {

    @Test
    public void bindsTheCameraScreensViewsByTheirIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_camera, null, false);

        ActivityCameraBinding binding = new ActivityCameraBindingImpl(null, root);

        assertSame(root, binding.getRoot());
        assertSame(root.findViewById(R.id.camera), binding.camera);
        assertSame(root.findViewById(R.id.camera_record_video), binding.cameraRecordVideo);
        assertSame(root.findViewById(R.id.camera_front_flash), binding.cameraFrontFlash);
        assertNotNull(binding.cameraFlip);
        // the layout tag is cleared once the views are bound, as for every data-bound root
        assertEquals(null, root.getTag());
    }
}
