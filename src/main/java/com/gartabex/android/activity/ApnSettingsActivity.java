/*
 * Hosts the APN settings flow in a single container, showing either an initial screen or the final
 * settings screen depending on one flag. The flag comes from the launch extra or saved state in
 * onCreate, is set by callApnSettings, is saved for recreation, and is read in onResume to choose
 * which fragment to add. Pressing back restarts the app from its launch entry instead of returning
 * to the previous screen.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.ApnSettingsFragment;
import com.gartabex.android.fragment.InitialApnSettingsFragment;
import com.gartabex.util.LogHelper;

import apn.ApnSettingCoordinator;

public class ApnSettingsActivity extends BaseActivity implements ApnSettingCoordinator {

    private static final String TAG = "ApnSettingsActivity";

    private static final String SHOW_FINAL_SETTINGS = "com.gartabex.android.SHOW_FINAL_SETTINGS";

    /**
     * Changing this flag has no visible effect until the next onResume, which is where the
     * fragment is chosen.
     */
    private boolean hasNavigatedToApnSettings = false;

    @Override
    public void onBackPressed() {
        PackageManager pm = getPackageManager();
        // With the clear-top, clear-task and no-history flags, the launch intent replaces the
        // whole task with a fresh start of the app; finish runs first so this screen is closed as
        // the new one starts.
        Intent newIntent = pm.getLaunchIntentForPackage(getPackageName());
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(newIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_apn_settings);
        // The flag is read from the extra when present, or restored from saved state; otherwise it
        // stays false and the initial screen is shown.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(SHOW_FINAL_SETTINGS)) {
            hasNavigatedToApnSettings = getIntent().getBooleanExtra(SHOW_FINAL_SETTINGS, false);
        }
        // Saved state is applied second, so it wins: an activity launched with the extra false
        // whose flag callApnSettings then set to true comes back true after recreation.
        if (savedInstanceState != null) {
            hasNavigatedToApnSettings = savedInstanceState.getBoolean(SHOW_FINAL_SETTINGS, hasNavigatedToApnSettings);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_FINAL_SETTINGS, hasNavigatedToApnSettings);
    }

    @Override
    public void onResume() {
        super.onResume();
        LinearLayout rootView = findViewById(R.id.root_view);
        // When the container already holds a view, the initial fragment is removed and the removal
        // is executed at once, so the fragment added below does not sit beside it.
        if (rootView != null && rootView.getChildCount() != 0) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                Fragment fragment = fm.findFragmentByTag("InitialApnSettingsFragment");
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
            }
        }
        if (hasNavigatedToApnSettings) {
            LogHelper.logDebug();
            addFragmentIfNeeded(R.id.root_view, ApnSettingsFragment.getInstance(), "ApnSettingsFragment");
        }
        else {
            LogHelper.logDebug();
            addFragmentIfNeeded(R.id.root_view, InitialApnSettingsFragment.getInstance(), "InitialApnSettingsFragment");
        }
    }

    @Override
    public void callApnSettings() {
        hasNavigatedToApnSettings = true;
    }
}
