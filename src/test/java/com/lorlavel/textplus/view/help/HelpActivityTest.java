package com.lorlavel.textplus.view.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old app's help screen, launched by explicit intent, shows the device and writes to support.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheDeviceAndWritesToSupport() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        assertTrue(((TextView) activity.findViewById(R.id.help_version)).getText().toString().contains("Device: "));
        AppHost.tap(activity.findViewById(R.id.support_email));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(activity.getString(R.string.support_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
