/*
 * Lets the user enter an activation code and activate the SIM over a network that is not cellular.
 * The code is typed or prefilled from the ACTIVATION_CODE argument, and the activate button is
 * enabled once the field holds more than 5 characters. A tap checks the network, strips whitespace
 * from the code, reads trailing digits of the SIM serial through SimUtils, and queues an
 * ActivateSimTask on the sim activation service's executor. Results reach the screen through
 * activationListener, which is added in onResume and removed in onPause. createDialog maps tags to
 * dialogs whose ids the two button callbacks dispatch on.
 */
package com.gartabex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import support.dialog.base.BaseDialog;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.push.RegisterForPushService;

import com.gartabex.util.Logger;
import app.core.ClientSessionManager;
import shared.core.sim.activation.ActivateSimTask;
import shared.core.sim.activation.SimActivationService;
import shared.core.ui.fragment.BaseLoginFragment;
import shared.core.ui.fragment.DialogConfig;
import shared.core.ui.fragment.SimActivateResultListener;
import shared.core.ui.fragment.SimActivateTitleClickListener;
import shared.core.ui.listener.SimActivationListener;
import shared.core.ui.util.SimUtils;

public class GartabexGoSimActivateFragment extends BaseLoginFragment implements
        View.OnClickListener,
        TextWatcher {

    /**
     * Every dialog tag below starts with this class name; createDialog compares them
     * case-insensitively.
     */
    public static String TAG = GartabexGoSimActivateFragment.class.getName();
    public Button activateButton;
    public EditText activationCodeEditText;
    public ActionBar actionBar;
    public String activationCode;
    public View rootView;
    public TextView actionBarTitle;

    /**
     * The one tag this class shows itself, from onClick and onResume, when the network is missing
     * or cellular.
     */
    public static final String NOT_ON_WIFI_DIALOG_TAG = TAG
            + ".DIALOG_TAG_NOT_ON_WIFI";
    /**
     * No method of this class calls showDialog with this tag or the result tags below;
     * createDialog only builds them when asked.
     */
    public static final String LOADING_DIALOG_TAG = TAG
            + ".DIALOG_TAG_LOADING";
    public static final String INVALID_CODE_TYPE_DIALOG_TAG = TAG
            + ".DIALOG_TAG_INVALID_CODE_TYPE";
    public static final String EXPIRED_CODE_DIALOG_TAG = TAG
            + ".DIALOG_TAG_EXPIRED_CODE";
    public static final String NON_EXISTENT_CODE_DIALOG_TAG = TAG
            + ".DIALOG_TAG_NON_EXISTENT_CODE";
    public static final String CODE_USED_DIALOG_TAG = TAG
            + ".DIALOG_TAG_CODE_USED";
    public static final String ALREADY_ACTIVATED_DIALOG_TAG = TAG
            + ".DIALOG_TAG_ALREADY_ACTIVATED";
    public static final String TOO_MANY_ATTEMPTS_DIALOG_TAG = TAG
            + ".DIALOG_TAG_TOO_MANY_ATTEMPTS";
    public static final String ERROR_400_DIALOG_TAG = TAG
            + ".DIALOG_TAG_400";
    public static final String ERROR_500_DIALOG_TAG = TAG
            + ".DIALOG_TAG_500";
    public static final String GENERIC_ERROR_DIALOG_TAG = TAG
            + ".DIALOG_TAG_GENERIC_ERROR";
    public static final String MISMATCH_DIALOG_TAG = TAG
            + ".DIALOG_TAG_MISMATCH";
    /**
     * Dialog ids passed back to the dialog button callbacks.
     */
    private static final int BUTTON_NUMBER_WIFI_SETTINGS = 1000;
    private static final int BUTTON_NUMBER_INVALID_CODE = 1001;
    private static final int BUTTON_NUMBER_EXPIRED_CODE = 1002;
    private static final int BUTTON_NUMBER_NON_EXISTENT_CODE = 1003;
    private static final int BUTTON_NUMBER_CODE_USED = 1004;
    private static final int BUTTON_NUMBER_ALREADY_ACTIVATED = 1005;
    private static final int BUTTON_NUMBER_TOO_MANY_ATTEMPTS = 1006;
    private static final int BUTTON_NUMBER_ERROR_400 = 1007;
    private static final int BUTTON_NUMBER_ERROR_500 = 1008;
    private static final int BUTTON_NUMBER_GENERIC_ERROR = 1009;
    private static final int BUTTON_NUMBER_MISMATCH = 1010;

    /**
     * Returns the field as it stands, which is null before onCreateView has run.
     */
    public static EditText getActivationCodeEditText(GartabexGoSimActivateFragment fragment) {
        return fragment.activationCodeEditText;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_activate:
                // Activation goes on only when connected and not on a cellular network; with no
                // network at all the Wi-Fi dialog is shown too.
                if (!isNetworkConnected() || isOnCellularNetwork()) {
                    showDialog(NOT_ON_WIFI_DIALOG_TAG);
                } else{
                    String code = activationCodeEditText.getText().toString();
                    // All whitespace is removed, e.g. "12 34 56" becomes "123456". The enable
                    // check in afterTextChanged counts the raw text, spaces included.
                    String cleanCode = code.replaceAll("\\s+", "");
                    // last4 stays empty when there is no TelephonyManager or the read throws;
                    // getSimSerialNumber throws SecurityException without the phone-state
                    // permission. The error is only logged and activation still proceeds.
                    String last4 = "";
                    try {
                        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            last4 = SimUtils.getLastDigits(tm.getSimSerialNumber());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                    // The task runs on the service's executor, off the main thread; if the
                    // executor is shut down, the tap shows nothing.
                    SimActivationService simActivationService = ((ClientSessionManager) appComponent).simActivationService;
                    // run the activation in the background unless the service has been shut down
                    if (!simActivationService.executor.isShutdown()) {
                        simActivationService.executor.execute(new ActivateSimTask(simActivationService, cleanCode, last4));
                    }
                }
                break;
        }

    }

    /**
     * For the Wi-Fi id there are three outcomes. If the network is now usable, the dialog is
     * dismissed and push registration starts if needed. If it is still unusable and the field is
     * empty, the screen is closed. Otherwise the dialog is dismissed and the user stays. The
     * loading dialog also uses this id, so its button takes the same branches. Other ids dismiss
     * by tag.
     */
    @Override
    public void onDialogButtonClicked(DialogConfig dialogConfig, int buttonIndex) {
        if (BUTTON_NUMBER_WIFI_SETTINGS == buttonIndex) {
            if (isNetworkConnected() && !isOnCellularNetwork()) {
                dismissDialog(NOT_ON_WIFI_DIALOG_TAG);
                // Same condition as in onResume: registration starts when no token is stored or
                // the stored app version equals Integer.MIN_VALUE, and only while an activity is
                // attached.
                if (getActivity() != null && (TextUtils.isEmpty(((ClientSessionManager) appComponent).storage.getFcmToken()) ||
                        ((ClientSessionManager) appComponent).storage.getAppVersion() == Integer.MIN_VALUE)) {
                    Intent intent = new Intent(getActivity(), RegisterForPushService.class);
                    getActivity().startService(intent);
                }
            } else if (activationCodeEditText.getText().length() == 0) {
                getActivity().finish();
            } else {
                dismissDialog(NOT_ON_WIFI_DIALOG_TAG);
            }
        } else {
            dismissDialog(dialogConfig.getTag());
        }
    }

    @Override
    public BaseDialog createDialog(String dialogTag) {
        // Two buttons, Wi-Fi settings and OK; onErrorDialogButtonClicked opens the system Wi-Fi
        // settings under this id.
        if (NOT_ON_WIFI_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            return DialogConfig.newInstance(BUTTON_NUMBER_WIFI_SETTINGS,
                    getString(R.string.npgo_connect_to_wifi_dialog_body),
                    getString(R.string.npgo_connect_to_wifi_dialog_title),
                    getString(R.string.btn_wifi_settings),
                    getString(R.string.btn_ok),
                    false);
        } else if (LOADING_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            // The loading dialog shares the Wi-Fi id, so any button on it is handled by the Wi-Fi
            // branches of both callbacks.
            return DialogConfig.newInstance(BUTTON_NUMBER_WIFI_SETTINGS,
                    getString(R.string.activating_sim_card),
                    false,
                    true);
        } else if (ERROR_400_DIALOG_TAG.equalsIgnoreCase(dialogTag)){
            return DialogConfig.newInstance(BUTTON_NUMBER_ERROR_400,
                    getString(R.string.code_redemption_dialog_400_message),
                    getString(R.string.code_redemption_dialog_400_title),
                    getString(R.string.btn_ok),
                    false);
        } else if (ERROR_500_DIALOG_TAG.equalsIgnoreCase(dialogTag)){
            return DialogConfig.newInstance(BUTTON_NUMBER_ERROR_500,
                    getString(R.string.code_redemption_dialog_500_message),
                    getString(R.string.code_redemption_dialog_500_title),
                    getString(R.string.btn_ok),
                    false);
        } else if (INVALID_CODE_TYPE_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            // Invalid and non-existent code dialogs carry an extra button; under their ids
            // onErrorDialogButtonClicked opens an email chooser instead of dismissing.
            return DialogConfig.newInstance(BUTTON_NUMBER_INVALID_CODE,
                    getString(R.string.code_redemption_dialog_invalid_code_message),
                    getString(R.string.code_redemption_dialog_invalid_code_title),
                    getString(R.string.code_redemption_dialog_invalid_code_negative_button_text),
                    getString(R.string.btn_ok),
                    false);
        } else if (EXPIRED_CODE_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            return DialogConfig.newInstance(BUTTON_NUMBER_EXPIRED_CODE,
                    getString(R.string.code_redemption_dialog_expired_code_message),
                    getString(R.string.code_redemption_dialog_expired_code_title),
                    getString(R.string.btn_ok),
                    false);
        } else if(NON_EXISTENT_CODE_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            return DialogConfig.newInstance(BUTTON_NUMBER_NON_EXISTENT_CODE,
                    getString(R.string.code_redemption_dialog_non_existent_code_message),
                    getString(R.string.code_redemption_dialog_non_existent_code_title),
                    getString(R.string.code_redemption_dialog_invalid_code_negative_button_text),
                    getString(R.string.btn_ok),
                    false);
        } else if (CODE_USED_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            return DialogConfig.newInstance(BUTTON_NUMBER_CODE_USED,
                    getString(R.string.code_redemption_dialog_used_code_message),
                    getString(R.string.code_redemption_dialog_used_code_title),
                    getString(R.string.btn_ok),
                    false);
        } else if (ALREADY_ACTIVATED_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            return DialogConfig.newInstance(BUTTON_NUMBER_ALREADY_ACTIVATED,
                    getString(R.string.code_redemption_dialog_already_activated_code_message),
                    getString(R.string.code_redemption_dialog_already_activated_code_title),
                    getString(R.string.btn_ok),
                    false);
        } else if (TOO_MANY_ATTEMPTS_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            return DialogConfig.newInstance(BUTTON_NUMBER_TOO_MANY_ATTEMPTS,
                    getString(R.string.code_redemption_dialog_too_many_attempts_code_message),
                    getString(R.string.code_redemption_dialog_too_many_attempts_title),
                    getString(R.string.btn_ok),
                    false);
        } else if(GENERIC_ERROR_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            return DialogConfig.newInstance(BUTTON_NUMBER_GENERIC_ERROR,
                    getString(R.string.code_redemption_dialog_generic_error_message),
                    getString(R.string.code_redemption_dialog_generic_error_title),
                    getString(R.string.btn_ok),
                    false);
        } else if(MISMATCH_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
                // The mismatch dialog reuses the invalid code title with its own message.
                return DialogConfig.newInstance(BUTTON_NUMBER_MISMATCH,
                        getString(R.string.code_redemption_dialog_mismatch_message),
                        getString(R.string.code_redemption_dialog_invalid_code_title),
                        getString(R.string.btn_ok),
                        false);
        }
        return super.createDialog(dialogTag);
    }

    /**
     * The host must be both an AppCompatActivity and a BaseActivity with a support action bar. The
     * argument is read before the views exist, and the field is filled only after the watcher is
     * attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        actionBar = activity.getSupportActionBar();
        View view = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(view, params);
        actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);
        actionBarTitle.setText(getText(R.string.npgo_actionbar_activate));
        // A tap on the title goes to SimActivateTitleClickListener, which is given this fragment.
        actionBarTitle.setOnClickListener(new SimActivateTitleClickListener(this));
        rootView = inflater.inflate(R.layout.fragment_nextplusgo_activate_sim, container, false);

        if (getArguments() != null && getArguments().containsKey("ACTIVATION_CODE")) {
            activationCode = getArguments().getString("ACTIVATION_CODE");
        }

        activateButton = (Button) rootView.findViewById(R.id.btn_activate);
        activationCodeEditText = (EditText) rootView.findViewById(R.id.edittext_activation_code);

        activateButton.setOnClickListener(this);
        activationCodeEditText.addTextChangedListener(this);

        // An empty or missing argument leaves the field untouched, so the button keeps its layout
        // state until the first edit.
        if (!TextUtils.isEmpty(activationCode)) {
            activationCodeEditText.setText(activationCode);
        }

        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses the field's length rather than s, so spaces count: "123456" enables the button,
        // "12345" disables it.
        if (activationCodeEditText.length() > 5) {
            activateButton.setEnabled(true);
        } else {
            activateButton.setEnabled(false);
        }
    }

    /**
     * Removes the same activationListener instance that onResume added, so the two calls pair up
     * on each pause and resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((ClientSessionManager) appComponent).simActivationService.removeListener(activationListener);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog is shown only when connected over cellular; with no network nothing is shown
        // here. Because of the else-if, push registration is skipped while on cellular and runs
        // when the token is empty or the stored version equals Integer.MIN_VALUE.
        if (isNetworkConnected() && isOnCellularNetwork()) {
            showDialog(NOT_ON_WIFI_DIALOG_TAG);
        } else if (TextUtils.isEmpty(((ClientSessionManager) appComponent).storage.getFcmToken()) ||
                ((ClientSessionManager) appComponent).storage.getAppVersion() == Integer.MIN_VALUE) {
            Intent intent = new Intent(getActivity(), RegisterForPushService.class);
            getActivity().startService(intent);
        }
        ((ClientSessionManager) appComponent).simActivationService.addListener(activationListener);

    }

    /**
     * The Wi-Fi id opens the system Wi-Fi settings and then also dismisses through the else branch
     * below. Invalid and non-existent code ids open an email chooser and leave the dialog up, and
     * every other id dismisses by tag.
     */
    @Override
    public void onErrorDialogButtonClicked(DialogConfig dialogConfig, int buttonIndex) {
        if (buttonIndex == BUTTON_NUMBER_WIFI_SETTINGS) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        }

        if(BUTTON_NUMBER_INVALID_CODE == buttonIndex ||
                BUTTON_NUMBER_NON_EXISTENT_CODE == buttonIndex) {
            // A mailto intent with no subject or body; the chooser, titled with the support button
            // text, lets the user pick an email app.
            Intent contactSupportIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                    "support@helpdesk.example", null));
            startActivity(Intent.createChooser(contactSupportIntent, getString(R.string.calling_error_support_button)));
        } else {
            dismissDialog(dialogConfig.getTag());
        }
    }

    /**
     * Built once with this fragment, so onResume and onPause add and remove the same instance.
     */
    public SimActivationListener activationListener = new SimActivateResultListener(this);
}
