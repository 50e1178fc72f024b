package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The photo game's introduction: "play now" closes it and tells the fragment that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskyPicDescriptionDialogFragmentTest {

    public static class Opener extends Fragment {
        Integer requestCode;
        Integer resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    private static RiskyPicDescriptionDialogFragment show(FragmentActivity activity, String parentTag) {
        RiskyPicDescriptionDialogFragment dialog = new RiskyPicDescriptionDialogFragment();
        dialog.setParentFragmentTag(parentTag);
        dialog.show(activity.getSupportFragmentManager(), "risky_pic_intro");
        assertTrue(AppHost.idleUntil(() -> dialog.getView() != null, 5000));
        return dialog;
    }

    @Test
    public void playNowClosesTheIntroAndReportsToTheOpener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Opener opener = new Opener();
        activity.getSupportFragmentManager().beginTransaction().add(opener, "opener").commitNow();

        RiskyPicDescriptionDialogFragment dialog = show(activity, "opener");
        AppHost.tap(dialog.getView().findViewById(R.id.risky_pic_default_button));
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("risky_pic_intro") == null, 5000);

        assertEquals(RiskyPicDescriptionDialogFragment.REQUEST_CODE, (int) opener.requestCode);
        assertEquals(Activity.RESULT_OK, (int) opener.resultCode);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("risky_pic_intro"));
    }
}
