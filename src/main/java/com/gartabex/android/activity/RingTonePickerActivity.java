/*
 * Hosts the ring-tone picker screen: it applies the app theme, inflates its layout and places a
 * RingTonePickerFragment into tone_picker_container.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.RingTonePickerFragment;

public class RingTonePickerActivity extends BaseActivity {

    /**
     * Full class name, used as the tag under which the picker fragment is added.
     */
    private static final String TAG = RingTonePickerActivity.class.getName();
    public Fragment ringTonePickerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_tone_picker);

		// only add the fragment the first time the activity is created.
        ringTonePickerFragment = addFragmentIfNeeded(R.id.tone_picker_container, RingTonePickerFragment.newInstance(), TAG);
    }
}
