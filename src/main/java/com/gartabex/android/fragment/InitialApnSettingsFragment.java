/*
 * Shows instructions for editing the device's APN settings and opens the system APN settings
 * screen. When phone-state permission is already held, the phone-settings button tags the settings
 * intent with the subscription id of a matching active SIM. Otherwise it asks for the permission,
 * and EasyPermissions routes the answer to onPermissionsGranted, which does the same tagging, or
 * to onPermissionsDenied, which sends a plain intent. Every launch is made for a result, and
 * onActivityResult then tells the coordinator found in onAttach. onCreateView binds the texts,
 * then the listeners, then the action bar.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ads4.AppInfo;
import apn.ApnSettingCoordinator;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.gartabex.android.view.FontableButton;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.util.LogHelper;

import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows the instructions for editing the APN settings.
 * It requires an activity or parent fragment implementing
 * ApnSettingCoordinator to call back to.
 */
public class InitialApnSettingsFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    public static final String TAG = "InitialApnSettingsFragment";

    /**
     * Coordinator that onAttach resolves from the activity or the parent fragment;
     * onActivityResult reports back to it.
     */
    private ApnSettingCoordinator parent;

    /**
     * One request code serves both the permission request and the launch of the settings screen.
     */
    private static final int PERMISSIONS_REQUEST = 1337;

    /**
     * The header text is filled with the about URL from remote config, so gartaBexAPI must be set
     * before onCreateView.
     */
    private void bindUiElements(View v) {

        // The header string is formatted with the remote-config about URL and parsed as HTML, so
        // markup inside the string resource is rendered.
        FontableTextView expListHeader = v.findViewById(R.id.third_apn_settings_header);
        expListHeader.setText(Html.fromHtml(getString(R.string.apn_third_header_string, gartaBexAPI.getRemoteConfigService().getAboutUrl())));

        FontableTextView listItemOne = v.findViewById(R.id.list_instruction_one);
        // Each instruction string is parsed as HTML as well, so its resource may carry markup.
        listItemOne.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_one)));

        FontableTextView listItemTwo = v.findViewById(R.id.list_instruction_two);
        listItemTwo.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_two)));

        FontableTextView listItemThree = v.findViewById(R.id.list_instruction_three);
        listItemThree.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_three)));

        FontableTextView listItemfour = v.findViewById(R.id.list_instruction_four);
        listItemfour.setText(Html.fromHtml(getString(R.string.apn_setting_tutorial_four)));
    }

    /**
     * Casts the host to both AppCompatActivity and BaseActivity, so the host activity must be
     * both. It replaces the title with a custom single-line view, and tapping that view finishes
     * the activity.
     */
    private void setActionBar() {
        setHasOptionsMenu(false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        final ActionBar actionBar = activity.getSupportActionBar();
        View view = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        actionBar.setElevation(0);

        TextView plusText = view.findViewById(R.id.actionbar_title);
        plusText.setText(R.string.action_bar_gartabex_go_apn_settings);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        plusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap can arrive after the fragment has been detached, when getActivity
                // returns null.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    private void setListeners(View v) {
        //Phone settings
        FontableButton phoneSettings = v.findViewById(R.id.phone_settings);
        phoneSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built before the permission check so that the sub_id extra can be
                // added to it.
                Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
                final String apn = AppInfo.value;
                // Reading active subscriptions needs phone-state permission, so the SIM lookup
                // runs only when it is granted.
                if (EasyPermissions.hasPermissions(getActivity(), PermissionsUtil.PHONE_STATE_PERMISSIONS)) {
                    LogHelper.logDebug();

                    // check for multiple sim for samsung phone
                    final SubscriptionManager subManager = SubscriptionManager.from(getActivity());
                    if (subManager != null) {

                        List<SubscriptionInfo> activeList = subManager.getActiveSubscriptionInfoList();
                        // A null or empty list adds no sub_id, and the settings screen opens
                        // without a chosen subscription.
                        if (activeList != null && activeList.size() > 0) {
                            Iterator<SubscriptionInfo> iter = activeList.iterator();
                            while (iter.hasNext()) {
                                SubscriptionInfo info = iter.next();
                                if (info != null) {
                                    // The carrier name is compared with a fixed literal. Every
                                    // match overwrites sub_id, so with two matching SIMs with ids
                                    // 1 and 2 in that order, 2 is sent.
                                    if (info.getCarrierName().equals("Gartabex")) {
                                        int id = info.getSubscriptionId();
                                        LogHelper.logDebug();
                                        intent.putExtra("sub_id",id);
                                    }
                                }
                            }
                        }
                    }
                    // Launched for a result so that onActivityResult runs when the user returns.
                    startActivityForResult(intent, PERMISSIONS_REQUEST);
                } else {
                    // Passes a null rationale; the answer comes back through
                    // onRequestPermissionsResult.
                    EasyPermissions.requestPermissions(InitialApnSettingsFragment.this, null, PERMISSIONS_REQUEST, PermissionsUtil.PHONE_STATE_PERMISSIONS);
                }
            }
        });

        //Support, hidden
        FontableButton supportButton = v.findViewById(R.id.support_center);
        // INVISIBLE keeps the button's space in the layout while hiding it.
        supportButton.setVisibility(View.INVISIBLE);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity();
            }
        });

    }

    /**
     * Runs when the settings screen returns, whatever the result code. It hands the returned data
     * to AppInfo.describeIntent, then calls the coordinator's callApnSettings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppInfo.describeIntent(data);

        LogHelper.logDebug();
        parent.callApnSettings();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is checked before the parent fragment. If neither implements
        // ApnSettingCoordinator, attaching fails at once instead of on the first callback.
        if (activity instanceof ApnSettingCoordinator) {
            parent = (ApnSettingCoordinator) activity;
        } else if (getParentFragment() instanceof ApnSettingCoordinator){
            parent = (ApnSettingCoordinator) getParentFragment();
        } else {
            throw new ClassCastException("The parent of this fragment has to implement the ApnSettingCoordinatorInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_initial_apn_settigns, container, false);
        bindUiElements(rootView);
        setListeners(rootView);
        // Runs after the view is inflated; it needs the host activity's support action bar.
        setActionBar();

        return rootView;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Even without the permission the settings screen still opens, just with no sub_id extra.
        startActivityForResult((new Intent(Settings.ACTION_APN_SETTINGS)), PERMISSIONS_REQUEST);
    }

    /**
     * Same subscription lookup as the phone-settings button; it runs once EasyPermissions reports
     * the permission as granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
        final String apn = AppInfo.value;

        LogHelper.logDebug();

        final SubscriptionManager subManager = SubscriptionManager.from(getActivity());

        if (subManager != null) {
            List<SubscriptionInfo> activeList = subManager.getActiveSubscriptionInfoList();
            if (activeList != null && activeList.size() > 0) {
                Iterator<SubscriptionInfo> iter = activeList.iterator();
                while (iter.hasNext()) {
                    SubscriptionInfo info = iter.next();
                    if (info != null) {
                        if (info.getCarrierName().equals("Gartabex")) {
                            int id = info.getSubscriptionId();
                            LogHelper.logDebug();
                            intent.putExtra("sub_id",id);
                        }
                    }
                }
            }
        }

        startActivityForResult((intent), PERMISSIONS_REQUEST);
    }

    /**
     * Hands the system result to EasyPermissions, which dispatches it to the two callbacks above.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Needs no arguments; the coordinator is resolved later in onAttach.
     */
    public static Fragment getInstance(){
        return new InitialApnSettingsFragment();
    }
}
