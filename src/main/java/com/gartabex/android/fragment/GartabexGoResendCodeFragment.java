/*
 * Lets a signed-in user ask for a code to be sent to an email address, and shows account details
 * for support. onCreateView sets a custom action bar title and makes this fragment the listener
 * for the button, the email field and the review link. It then prefills the field with an email
 * taken from the user's matchables or, failing that, from unverified email verifications. Each
 * edit re-runs validation, which enables or disables the button. A tap logs an analytics event and
 * asks the sim activation service for a code. Its callback and the review link show dialogs by
 * tag; createDialog builds them, and the button callbacks dismiss them or act on them.
 */
package com.gartabex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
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
import com.gartabex.android.activity.WebActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import app.remoteconfig.FirebaseRemoteConfigManager;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Matchable;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.user.UserService;

import app.session.SessionHolder;
import com.gartabex.util.Validator;
import app.core.ClientSessionManager;
import shared.core.ui.fragment.BaseLoginFragment;
import shared.core.ui.fragment.DialogConfig;
import shared.core.ui.fragment.ResendCodeTitleClickListener;
import app.ads4.AppInfo;
import app.account.UserServiceImpl;

import java.util.HashMap;
import java.util.List;

/**
 * Screen for entering the email a code is requested for. The field is prefilled from the current
 * user's account, and the request button is enabled only while Validator.isEmailValid returns 1.
 */
public class GartabexGoResendCodeFragment extends BaseLoginFragment implements
        View.OnClickListener,
        TextWatcher {

    /**
     * Every dialog tag below starts with this class name, and the tags are compared
     * case-insensitively in createDialog.
     */
    public static String TAG = GartabexGoResendCodeFragment.class.getName();
    public TextView reviewLinkView;
    public EditText emailEditText;
    public ActionBar actionBar;
    public Button requestCodeButton;
    public View rootView;
    public TextView actionBarTitle;

    private enum Result {
        SUCCESS,
        ERROR
    }

    /**
     * Shown from the requestCode callback when it reports false; it is built with
     * BUTTON_NUMBER_HELP.
     */
    public static final String ERROR_DIALOG_TAG = TAG
            + ".DIALOG_TAG_ERROR";

    /**
     * Shown when the review link is tapped; its body lists the current user's account details.
     */
    public static final String INFORMATION_DIALOG_TAG = TAG
            + ".DIALOG_TAG_INFORMATION";

    /**
     * Shown when requestCode reports true; dismissing it also finishes the host activity.
     */
    public static final String SUCCESS_DIALOG_TAG = TAG
            + ".DIALOG_TAG_SUCCESS";

    /**
     * Dialog ids passed back to the dialog button callbacks.
     */
    private static final int BUTTON_NUMBER_HELP = 1000;
    private static final int BUTTON_NUMBER_INFORMATION = 1001;
    private static final int BUTTON_NUMBER_SUCCESS = 1002;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_request_code:
                BaseLoginFragment.hideKeyboard(getActivity(), v);

                // The text is sent exactly as typed, with no trimming; the button is enabled or
                // disabled by the last afterTextChanged run.
                String email = emailEditText.getText().toString();
                HashMap<String, String> analyticsPayload = new HashMap<>();
                // The payload is filled only when there is an activity and a TelephonyManager;
                // otherwise the event is tracked with an empty map, so even the email is left out.
                if (getActivity() != null) {
                    TelephonyManager tm = (TelephonyManager)
                            getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        int simState = tm.getSimState();
                        // AppInfo turns the raw int from getSimState into the string stored under
                        // "simstatus".
                        String simStatus = AppInfo.getSimStatus(simState);
                        analyticsPayload.put("simstatus", simStatus);
                        analyticsPayload.put("email", email);

                        // addTelephonyInfo adds more entries to the same map. The map is then
                        // tracked as "mvnoRequestCodeTap" before requestCode runs, and the boolean
                        // from requestCode picks the success or error dialog.
                        AppInfo.addTelephonyInfo(getActivity(), analyticsPayload);
                    }
                }
                ((NPAnalyticsWrapperImpl) ((SessionHolder) appComponent.getSessionHolder())
                        .callback).trackEvent("mvnoRequestCodeTap", analyticsPayload);
                ((ClientSessionManager) appComponent).simActivationService.requestCode(email,
                        sent -> showDialog(sent ? SUCCESS_DIALOG_TAG : ERROR_DIALOG_TAG));

                break;

            // The review link only opens the support information dialog; it sends no request.
            case R.id.textview_review_link:
                showDialog(INFORMATION_DIALOG_TAG);
                break;
        }

    }

    /**
     * Scans the whole list for entries whose value equals the given verification's value, ignoring
     * case, and keeps the first position found. It returns whether that position equals listIndex,
     * so only the first of several duplicates answers true. Example: values [a@x, A@X, b@y],
     * listIndex 1, verification A@X gives a first match at 0, so the result is false. With no
     * match, index stays -1. getValue is called on every entry, so none may be null.
     */
    public boolean isSameVerificationIndex(int listIndex, Verification verification, List<Verification> verificationList) {
        int size = verificationList.size();
        int index = -1;
        for (int matchableIndex = 0; matchableIndex < size; matchableIndex++) {
            if (verificationList.get(matchableIndex).getValue().equalsIgnoreCase(verification.getValue())) {
                // Later matches never overwrite index, so duplicates further down cannot move it.
                if (index == -1) {
                    index = matchableIndex;
                }
            }
        }
        return index == listIndex;
    }

    /**
     * Dispatches on the id each dialog got in createDialog. Help opens WebActivity with the FAQ
     * link from the remote config service and leaves the dialog up. Information only dismisses.
     * Success dismisses and closes the screen. Any other id dismisses the dialog by its own tag.
     */
    @Override
    public void onDialogButtonClicked(DialogConfig dialogConfig, int buttonIndex) {
        if (BUTTON_NUMBER_HELP == buttonIndex) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_WEB_URL,
                    ((FirebaseRemoteConfigManager) appComponent.getRemoteConfigService()).getWebLinkFaq());
            startActivity(intent);
        } else if (BUTTON_NUMBER_INFORMATION == buttonIndex) {
            dismissDialog(INFORMATION_DIALOG_TAG);
        } else if (BUTTON_NUMBER_SUCCESS == buttonIndex) {
            dismissDialog(SUCCESS_DIALOG_TAG);
            // Finishing the host activity leaves the screen once the code has been sent.
            getActivity().finish();
        } else {
            dismissDialog(dialogConfig.getTag());
        }
    }

    /**
     * Maps each tag to a dialog. The first argument of each newInstance call is the id the button
     * callbacks compare with buttonIndex, and any other tag goes to the base class.
     */
    @Override
    public BaseDialog createDialog(String dialogTag) {
        if (ERROR_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            // The error dialog has two buttons, OK and FAQ; the FAQ page is opened in
            // onDialogButtonClicked under BUTTON_NUMBER_HELP.
            return DialogConfig.newInstance(BUTTON_NUMBER_HELP,
                    getString(R.string.error_email_unavailable),
                    getString(R.string.error_title),
                    getString(R.string.btn_ok),
                    getString(R.string.button_faq));
        } else if (INFORMATION_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            // The body stays an empty string when there is no user service or current user, and
            // the dialog is still shown. Each field is one "Label: value" line, e.g. user id u1
            // with one email a@x gives "Username: u1\nEmail: a@x\nRegistered Country: ..." and so
            // on.
            StringBuffer info = new StringBuffer();
            // append login information
            UserService us = appComponent.getUserService();
            if (us != null && ((UserServiceImpl) us).currentUser != null) {
                User user = ((UserServiceImpl) us).currentUser;

                info.append("Username: ").append(user.getUserId()).append("\n");
                // Only TPTN and EMAIL contact methods add lines, one per method, so two emails
                // give two Email lines; other types are skipped.
                for (ContactMethod cm : user.getCurrentPersona().getContactMethods()) {
                    if (ContactMethod.ContactMethodType.TPTN == cm.getContactMethodType()) {
                        info.append("TPTN: ").append(cm.getAddress()).append("\n");
                    } else if (ContactMethod.ContactMethodType.EMAIL == cm.getContactMethodType()) {
                        info.append("Email: ").append(cm.getAddress()).append("\n");
                    }
                }
                info.append("Registered Country: ").append(user.getCountry()).append("\n");
                info.append("App Version: ").append(AppInfo.getVersionName(getActivity())).append("\n");
                info.append("Build: ").append(AppInfo.getVersionCode(getActivity())).append("\n");
            }

            return DialogConfig.newInstance(BUTTON_NUMBER_INFORMATION,
                    info.toString(),
                    getString(R.string.title_support_information),
                    getString(R.string.button_close));
        } else if (SUCCESS_DIALOG_TAG.equalsIgnoreCase(dialogTag)) {
            // A single OK button, whose click finishes the activity through BUTTON_NUMBER_SUCCESS.
            return DialogConfig.newInstance(BUTTON_NUMBER_SUCCESS,
                    getString(R.string.npgo_resend_dialog_body),
                    getString(R.string.npgo_resend_dialog_title),
                    getString(R.string.btn_ok));
        }
        return super.createDialog(dialogTag);
    }

    /**
     * Every button here dismisses the dialog; for BUTTON_NUMBER_HELP the error tag is named
     * directly, and for any other id the dialog's own tag is used.
     */
    @Override
    public void onErrorDialogButtonClicked(DialogConfig dialogConfig, int buttonIndex) {
        if (BUTTON_NUMBER_HELP == buttonIndex) {
            dismissDialog(ERROR_DIALOG_TAG);
        } else {
            dismissDialog(dialogConfig.getTag());
        }
    }

    /**
     * The host must be both an AppCompatActivity and a BaseActivity with a support action bar, and
     * the user service must hold a current user, since the casts and the matchable loop rely on
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(false);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        actionBar = activity.getSupportActionBar();
        // The inflated single-line view stands in for the default title, which is hidden below so
        // the two don't both show.
        View view = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(view, params);
        actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);
        actionBarTitle.setText(getText(R.string.npgo_actionbar_resend));
        // A tap on the title goes to ResendCodeTitleClickListener, which is given this fragment.
        actionBarTitle.setOnClickListener(new ResendCodeTitleClickListener(this));
        rootView = inflater.inflate(R.layout.fragment_nextplusgo_resend_code, container, false);
        requestCodeButton = (Button) rootView.findViewById(R.id.btn_request_code);
        emailEditText = (EditText) rootView.findViewById(R.id.edittext_email_address);
        reviewLinkView = (TextView) rootView.findViewById(R.id.textview_review_link);
        // Html.fromHtml renders markup in the string resource, so the text can carry link styling.
        reviewLinkView.setText(Html.fromHtml(getString(R.string.text_support_review)));

        requestCodeButton.setOnClickListener(this);
        // The watcher is added before the field is prefilled at the end, so setText triggers
        // afterTextChanged and the button state matches the prefilled email.
        emailEditText.addTextChangedListener(this);
        reviewLinkView.setOnClickListener(this);
        // lastEmailAddress is the same EditText as emailEditText, not a copy.
        EditText lastEmailAddress = emailEditText;
        User user = ((UserServiceImpl) appComponent.getUserService()).currentUser;

        // If both passes below find nothing, the field is set to this empty string.
        String fallbackEmail = "";
        // First pass: the first matchable, in list order, of type EMAIL or EMAIL_PRIMARY whose
        // status is not DELETED.
        for (Matchable matchable : user.getMatchables()) {
            if ((Matchable.MatchableType.EMAIL.equals(matchable.getType()) ||
                    Matchable.MatchableType.EMAIL_PRIMARY.equals(matchable.getType()))
                    && !Matchable.MatchableStatus.DELETED.equals(matchable.getStatus())) {
                fallbackEmail = matchable.getValue();
                break;
            }
        }

        // The verification pass runs only when the matchable pass found nothing.
        if (fallbackEmail.isEmpty()) {
            // The user has no primary email in the list of matchables. Let's attempt to grab email address from verifications
            int verificationIndex = 0;
            for (Verification verification : user.getVerifications()) {
                // Only EMAIL verifications that are not yet verified are looked at; others just
                // advance verificationIndex.
                if (verification.getVerificationType() == Verification.VerificationType.EMAIL && !verification.isVerified()) {
                    // The verification is considered primary if it exists in the list of matchables
                    boolean isPrimary = false;
                    for (Matchable matchable : user.getMatchables()) {
                        // isPrimary is set when any matchable, of whatever type or status, has the
                        // same value ignoring case; such verifications are not used as the
                        // fallback.
                        if (matchable.getValue().equalsIgnoreCase(verification.getValue()) ||
                                (matchable.getValue().equalsIgnoreCase(verification.getValue()) &&
                                        verification.getVerificationType() == Verification.VerificationType.EMAIL &&
                                        matchable.getType() == Matchable.MatchableType.EMAIL_PRIMARY)) {
                            isPrimary = true;
                            break;
                        }
                    }
                    if (!isPrimary) {
                        // Only a verification at the first position of its value qualifies. The
                        // loop does not stop, so the last qualifying one wins: unverified [b@y,
                        // c@z], neither in matchables, gives c@z.
                        if (isSameVerificationIndex(verificationIndex, verification, user.getVerifications())) {
                            fallbackEmail = verification.getValue();
                        }
                    }
                }
                // The index advances for every verification, skipped ones included, so it stays
                // equal to the position passed to isSameVerificationIndex.
                verificationIndex++;
            }
        }
        lastEmailAddress.setText(fallbackEmail);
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
        // Any result other than 1, including for an empty string, disables the button.
        int typeOfEmail = Validator.isEmailValid(s.toString());
        if (typeOfEmail == 1) {
            requestCodeButton.setEnabled(true);
        } else {
            requestCodeButton.setEnabled(false);
        }
    }

}
