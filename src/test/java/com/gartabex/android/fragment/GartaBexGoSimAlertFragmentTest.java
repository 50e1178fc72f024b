package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import androidx.fragment.app.FragmentActivity;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.GartabexGoSimActivateActivity;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The Go SIM alert: Activate opens the activation screen for the More tab's request code. */
@RunWith(RobolectricTestRunner.class)
public class GartaBexGoSimAlertFragmentTest {

    @Test
    public void activateOpensTheActivationScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GartaBexGoSimAlertFragment fragment = new GartaBexGoSimAlertFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, GartaBexGoSimAlertFragment.TAG).commitNow();

        AppHost.tap(fragment.getView().findViewById(R.id.activate_button));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GartabexGoSimActivateActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MoreFragment.SIM_ACTIVATION_REQUEST_CODE, started.requestCode);
    }
}
