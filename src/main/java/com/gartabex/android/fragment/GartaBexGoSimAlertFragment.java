/*
 * Shows a SIM activation alert with two buttons. Their click listeners are attached in onResume
 * and removed in onPause, so taps act only while the fragment is resumed. Either button stores the
 * same viewed flag in the settings store and sends an analytics event, with telephony details
 * added when the telephony service exists. The may_be_later button closes the host activity. The
 * activate button starts the activation screen for a result; a RESULT_OK for that request code
 * opens APN settings and then closes the host.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ApnSettingsActivity;
import com.gartabex.android.activity.GartabexGoSimActivateActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;

import com.gartabex.util.LogHelper;

import app.ads4.AppInfo;

import app.session.SessionHolder;

import java.util.HashMap;

public class GartaBexGoSimAlertFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = "GartaBexGoSimAlertFragment";
    public Button mayBeLaterButton;
    public Button activateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gartabex_go_sim_card_alert, container, false);
        // Both buttons are kept in fields so that onResume and onPause can attach and detach this
        // fragment as their listener.
        mayBeLaterButton = (Button) view.findViewById(R.id.may_be_later_button);
        activateButton = (Button) view.findViewById(R.id.activate_button);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the listeners cleared while paused, a tap that arrives outside the resumed window
        // does nothing; onResume attaches them again.
        mayBeLaterButton.setOnClickListener(null);
        activateButton.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mayBeLaterButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this fragment as their listener, so these two ids are the only
        // cases.
        switch (v.getId()) {
            case R.id.may_be_later_button:
                if (getActivity() != null) {
                    getActivity().finish();
                    // Both buttons write this same key as true, so either choice marks the alert
                    // as seen.
                    gartaBexAPI.getSettingsStore().putBoolean("com.gartabex.android.GARTABEX_GO_SIM_ALERT_ACTIVITY_VIEWED", true);
                    HashMap<String, String> mvnoData = new HashMap<String, String>();
                    // Telephony details go into the map only when the telephony service is
                    // available; otherwise the event is sent with an empty map.
                    if (getActivity() != null && (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE) != null) {
                        AppInfo.addTelephonyInfo(getActivity(), mvnoData);
                    }
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("mvnoActivateLaterTap", mvnoData);
                }
                break;
            case R.id.activate_button:
                if (getActivity() != null) {
                    // The request code is MoreFragment's constant, the same one onActivityResult
                    // below checks.
                    getActivity().startActivityForResult(new Intent(getActivity(), GartabexGoSimActivateActivity.class), MoreFragment.SIM_ACTIVATION_REQUEST_CODE);
                    gartaBexAPI.getSettingsStore().putBoolean("com.gartabex.android.GARTABEX_GO_SIM_ALERT_ACTIVITY_VIEWED", true);
                    HashMap<String, String> mvnoData = new HashMap<String, String>();
                    if (getActivity() != null && (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE) != null) {
                        AppInfo.addTelephonyInfo(getActivity(), mvnoData);
                    }
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("mvnoActivateTap", mvnoData);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logDebug();
        // Only the activation request ending in RESULT_OK leads on; a cancel or any other request
        // code leaves the screen as it is.
        if (requestCode == MoreFragment.SIM_ACTIVATION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                LogHelper.logDebug();
                startActivity(new Intent(getActivity(), ApnSettingsActivity.class));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
}
