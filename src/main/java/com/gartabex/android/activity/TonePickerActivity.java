/*
 * Hosts TonePickerFragment in tone_picker_container, applying the app theme before super.onCreate.
 * The fragment that addFragmentIfNeeded returns is kept in tonePickerFragment under this
 * activity's class name as tag.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.TonePickerFragment;

public class TonePickerActivity extends BaseActivity {

    private static final String TAG = TonePickerActivity.class.getName();

    public Fragment tonePickerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tone_picker);
        tonePickerFragment = addFragmentIfNeeded(R.id.tone_picker_container, TonePickerFragment.newInstance(), TAG);
    }
}
