/*
 * Shows the settings menu: a list of rows, each opening its own settings activity, plus a custom
 * action bar title, an up button with a closing slide animation and a version footer. Every row
 * click goes through the fragment's single onClick, which branches on the view id. The debug row
 * is hidden as soon as the view is created.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.AccountSettingsActivity;
import com.gartabex.android.activity.ApplicationSettingsActivity;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.DebugSettingsActivity;
import com.gartabex.android.activity.MessagingCallingSettingsActivity;
import com.gartabex.android.activity.NotificationSettingsActivity;
import app.ads4.AppInfo;

import java.util.HashMap;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Fixed at false, and isShouldRestartApp only ever reports this value.
     */
    private final boolean SHOULD_RESTART_APP = false;
    /**
     * Gets a single "screenname" entry in onCreateView.
     */
    private final HashMap<String, String> analyticsEventHashMap = new HashMap<>();
    private LinearLayout accountSettings;
    private LinearLayout generalSettings;
    private LinearLayout notificationSettings;
    private LinearLayout messagingCallingSettings;
    private LinearLayout debugSettings;

    public SettingsFragment() {
    }

    /**
     * Rows are bound before listeners are attached. setUpActionBar casts the host to both
     * AppCompatActivity and BaseActivity, so any other host throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        bindUiElements(view);
        setUpListeners();
        String flavor = AppInfo.buildFlavor;
        // The debug row is hidden whatever the build, so its click branch cannot be reached by
        // touch.
        view.findViewById(R.id.debug_settings).setVisibility(View.GONE);

        analyticsEventHashMap.put("screenname", "Settings");
        setUpActionBar((AppCompatActivity) getActivity());
        setBottomVersionName(view);
        return view;
    }

    private void setBottomVersionName(View view) {
        TextView versionName = view.findViewById(R.id.settings_bottom_app_version);
        // The version code is boxed and placed into the app_version format string; for code 42 the
        // placeholder receives 42.
        versionName.setText(String.format(getString(R.string.app_version), Integer.valueOf(AppInfo.getVersionCode(getActivity()))));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Turns on the home button through BaseActivity, then puts an inflated custom view on the
     * right, centred vertically, with zero elevation so the bar has no shadow.
     */
    private void setUpActionBar(AppCompatActivity activity) {
        setHasOptionsMenu(false);
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        ActionBar ab = activity.getSupportActionBar();

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);
        View customNav = getActivity().getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        setActionBarTexts(customNav);
        ab.setCustomView(customNav, lp);
        ab.setDisplayShowCustomEnabled(true);
        ab.setElevation(0f);
        customNav.findViewById(R.id.action_bar_extended_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent comes from the activity's declared parent, and the close animations
                // replace the default transition for this up navigation.
                Intent intent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), intent);
                getActivity().overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
            }
        });
    }

    private void setActionBarTexts(View customNav) {
        // Guard so a missing custom view leaves the title untouched.
        if (customNav == null) {
            return;
        }
        TextView title = customNav.findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.label_settings));
    }

    private void bindUiElements(View view) {
        accountSettings = view.findViewById(R.id.account_settings);
        generalSettings = view.findViewById(R.id.application_settings);
        notificationSettings = view.findViewById(R.id.notification_settings);
        messagingCallingSettings = view.findViewById(R.id.message_calling_settings);
        debugSettings = view.findViewById(R.id.debug_settings);
    }

    /**
     * Each row sends its clicks to this fragment's onClick.
     */
    private void setUpListeners() {
        accountSettings.setOnClickListener(this);
        generalSettings.setOnClickListener(this);
        notificationSettings.setOnClickListener(this);
        messagingCallingSettings.setOnClickListener(this);
        generalSettings.setOnClickListener(this);
        debugSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> navigationEvent = new HashMap<>();
        navigationEvent.put("screenname", "Settings");
        if (v.getId() == R.id.account_settings) {
            Intent intent = new Intent(getContext(), AccountSettingsActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.application_settings) {
            Intent intent = new Intent(getContext(), ApplicationSettingsActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.notification_settings) {
            Intent intent = new Intent(getContext(), NotificationSettingsActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.message_calling_settings) {
            Intent intent = new Intent(getContext(), MessagingCallingSettingsActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.debug_settings) {
            Intent intent = new Intent(getContext(), DebugSettingsActivity.class);
            startActivity(intent);
        }
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        // An empty Bundle is attached, so getArguments returns a Bundle rather than null.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public boolean isShouldRestartApp() {
        return SHOULD_RESTART_APP;
    }
}
