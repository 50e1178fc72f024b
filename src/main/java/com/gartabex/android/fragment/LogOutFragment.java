/*
 * Builds the sign-out confirmation screen and carries out the sign-out. When the view is created,
 * setUpUi gathers the user's displayable addresses through buildAddressList. It shows one of two
 * parallel layouts: the empty-list one, or the one listing the addresses. It then writes the tptn
 * message into both layouts. Either layout's sign-out button calls logout, which shows a progress
 * dialog and asks the auth provider to log out. The outcome comes back to authenticationListener,
 * registered in onCreate and removed in onDestroy: success resets offer-wall state, rebuilds
 * services and kills the process, while failure shows an error dialog and sends an analytics
 * beacon.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.UserProfileActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.push.PushHelper;
import com.gartabex.android.view.FontableButton;
import com.gartabex.android.view.FontableTextView;
import com.gartabex.data.Matchable;
import com.gartabex.data.Tptn;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.ads3.RewardedAds;
import app.session.SessionHolder;
import app.ads4.AppInfo;
import app.auth.AuthListener;
import app.auth.UserListener;
import app.notification.PushNotificationScheduler;
import app.ads.TapjoyOfferWall;


/**
 * This class shows the Sign Out UI.
 */
public class LogOutFragment extends BaseFragment {
    public static String TAG = "LogOutFragment";
    /**
     * Dialog ids handed to GartaBexCustomDialogFragment.newInstance in onCreateDialog; the
     * progress tag maps to ID_DIALOG_PROGRESS and the error tag to ID_LOG_OUT_ERROR_DIALOG.
     */
    private static final int ID_DIALOG_PROGRESS = 1;
    private static final int ID_LOG_OUT_ERROR_DIALOG = 2;


    /**
     * These tags name the dialogs for showDialog, dismissDialog and onCreateDialog;
     * onPositiveOrNeutralClicked also compares against the error tag to tell which dialog was
     * answered.
     */
    private static final String TAG_DIALOG_PROGRESS = "com.gartabex.android.fragment.TAG_DIALOG_PROGRESS";
    private static final String TAG_DIALOG_ERROR_LOG_OUT = "com.gartabex.android.fragment.TAG_DIALOG_ERROR_LOG_OUT";
    private TextView logOutNoMatchableTptnMessage;

    /**
     * Two parallel sets of views: the no-matchables layout and the matchables layout each carry a
     * tptn message, an add-address button and a sign-out button, and setUpUi makes one layout
     * visible and hides the other.
     */
    private LinearLayout noMatchablesLinearLayout, matchablesLinearLayout;
    private FontableButton signOutNoMatchables, signOutMatchables;
    private TextView logOutMatchableTptnMessage;

    /**
     * Only the matchables layout has this list, filled with one address per line from
     * buildStringFromList.
     */
    private FontableTextView singOutMatchableListTextView;


    private FontableButton noMatchableAddEmailPhoneNumberButton, matchableAddEmailPhoneNumberButton;

    /** Kept from onCreate: the log-out may be heard after the fragment is detached. */
    private GartaBexApplication application;


    /**
     * Looks up every view from the inflated root; it must run before setUpUi, which sets text and
     * click listeners on these fields.
     */
    private void bindUiElements(View rootView) {
        noMatchablesLinearLayout = rootView.findViewById(R.id.no_matchables_linearLayout);
        matchablesLinearLayout = rootView.findViewById(R.id.matchables_linearLayout);

        logOutNoMatchableTptnMessage = rootView.findViewById(R.id.logout_no_matchable_messages_textView);
        logOutMatchableTptnMessage = rootView.findViewById(R.id.logout_messages_textView);

        noMatchableAddEmailPhoneNumberButton = rootView.findViewById(R.id.no_matchables_add_email_or_phone_button);
        matchableAddEmailPhoneNumberButton = rootView.findViewById(R.id.matchables_add_email_or_phone_button);

        singOutMatchableListTextView = rootView.findViewById(R.id.sign_out_list_matchables_textView);

        signOutNoMatchables = rootView.findViewById(R.id.no_matchables_sign_out);
        signOutMatchables = rootView.findViewById(R.id.sign_out);

    }

    /**
     * cases to handle:
     * - user has no tptn
     * - user has tptn
     * - user has phone number matchable (#)
     * - user has email matchable (@)
     *
     * @return list of addresses for the sign out screen.
     */
    private List<String> buildAddressList() {
        // Entries come in a fixed order: the persona's first tptn, then verified addresses from
        // matchables, then primary verifications not already listed.
        List<String> addressList = new ArrayList<>();

        /*
         * If enabled and the user has a tptn, add it to the list.
         */
        if(gartaBexAPI.getRemoteConfigService().shouldShowTptnOnSignOut() &&
                gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().hasTptn()){
            // Only the first tptn of the current persona is shown, in national phone form.
            Tptn tptn = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getTptns().get(0);
            addressList.add(fomatAsNationalPhone(tptn.getPhoneNumber()));
        }

        /*
         * Other pstns and emails
         */
        List<Matchable> matchables = gartaBexAPI.getUserService().getLoggedInUser().getMatchables();

        if (matchables != null && matchables.size() > 0) {
            for (Matchable matchable : matchables) {
                // TPTN matchables are skipped because the persona's tptn is handled above, under
                // the remote-config switch.
                if (matchable.getType() == Matchable.MatchableType.TPTN) {
                    continue;
                }else if(matchable.getType() == Matchable.MatchableType.PSTN
                        || matchable.getType() == Matchable.MatchableType.EMAIL
                        || matchable.getType() == Matchable.MatchableType.EMAIL_PRIMARY){
                	/*
                	 * Check for status
                	 */
                	if(!(matchable.getStatus() == Matchable.MatchableStatus.VERIFIED)){
                		// Unverified phone and email matchables are left off the list.
                		continue;
                	}else{
                		// A verified value that parses as a phone string is shown in national form
                		// and dropped if formatting yields null; any other value is shown as
                		// stored.
                		if(PhoneNumberHelper.isValidPhoneString(matchable.getValue())){
                    		String formated = fomatAsNationalPhone(matchable.getValue());
                			if(formated != null){
                                addressList.add(formated);
                            }
                    	}else{
                    		addressList.add(matchable.getValue());
                    	}
                	}
                	
                }else{
                    // Matchable types other than TPTN, PSTN, EMAIL and EMAIL_PRIMARY are added as
                    // stored, with no status check.
                    addressList.add(matchable.getValue());
                }
            }
        }

        /*
         * Primary verifications, either a phone number or an email
         */
        List<Verification> verificationList = gartaBexAPI.getUserService().getLoggedInUser().getVerifications();

        if (verificationList != null && verificationList.size() > 0) {
            for (Verification verification : verificationList) {
                if (verification.getVerificationType() == Verification.VerificationType.EMAIL_PRIMARY) {
                    if (PhoneNumberHelper.isValidPhoneString(verification.getValue())) {
                        String formated = fomatAsNationalPhone(verification.getValue());
                        if (formated != null) {
                        	if(!addressList.contains(formated)){
                        		addressList.add(formated);
                        	}
                        }
                    } else {
                    	/* 
                    	 * verification value is not a phone number
                    	 */
                    	if(!addressList.contains(verification.getValue())){
                    		addressList.add(verification.getValue());
                    	}
                    }
                }
            }
        }

        // An empty result makes setUpUi show the no-matchables layout.
        return addressList;
    }

    /**
     * @param addresses parse into a string with line breaks
     * @return formatted address string
     */
    private String buildStringFromList(List<String> addresses) {
        StringBuilder builder = new StringBuilder();

        for (String address : addresses) {
            builder.append(address);
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * @param phoneNumber to be formatted
     * @return Phone string in formated national string.
     */
    private String fomatAsNationalPhone(String phoneNumber) {
        // Returns the libphonenumber NATIONAL format, or null when PhoneNumberHelper.parseNumber
        // gives no number or any step throws; callers treat null as a number that could not be
        // formatted.
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumberObject = PhoneNumberHelper.parseNumber(phoneNumberUtil, phoneNumber);
            if (phoneNumberObject != null) {
                return phoneNumberUtil.format(phoneNumberObject, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } else {
                return null;
            }
        } catch (Exception e) {
            LogHelper.logError();
            return null;
        }
    }


    /**
     * Log out the user from the GartaBex service
     */
    private void logout() {
        // The progress dialog stays up until authenticationListener dismisses it on success or
        // failure.
        showDialog(TAG_DIALOG_PROGRESS);

        // The request carries the settings-store device id for the current persona, the app's
        // device id and the push token; its outcome is reported only through
        // authenticationListener.
        gartaBexAPI.getAuthProvider().logout(gartaBexAPI.getSettingsStore().getDeviceId(gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona()),
                AppInfo.getDeviceId(requireContext()), PushHelper.getPushToken());

        /*
         * Beacon log out
         */

        HashMap<String, String> params = new HashMap<>();
        // The sign-out tap is tracked and the logout push is scheduled here, not in the listener's
        // callbacks.
        params.put("screenname", "Settings");
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("settingSignOutTap", params);

        ((PushNotificationScheduler) gartaBexAPI.getNotificationScheduler()).scheduleLogoutPush();

    }

    /**
     * Call analytics error
     *
     * @param errorCode value
     */
    private void sendErrorBeacon(int errorCode) {
        // Called from onLogoutFailed with the provider's result code sent as a string; the subcode
        // is not included.
        HashMap<String, String> errorParams = new HashMap<>();
        errorParams.put("screenname", "LogoutViewController");
        errorParams.put("errorcode", String.valueOf(errorCode));
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("settingSignOutError", errorParams);
    }

    /**
     * Lives as long as the fragment, from onCreate to onDestroy, so callbacks can arrive while no
     * activity is attached; that is why the dialog calls below check getActivity().
     */
    private final AuthListener authenticationListener = new UserListener() {

        @Override
        public void onLoggedOut(User user, int reason) {
            LogHelper.logDebug();

            if (gartaBexAPI != null) {

                // When an offer wall exists it is cast to TapjoyOfferWall. The Tapjoy user id is
                // cleared, and initialized is set to false only if it was true.
                RewardedAds ads = gartaBexAPI.getOfferWall();
                if (ads != null) {
                    TapjoyOfferWall offerWall = (TapjoyOfferWall) ads;
                    LogHelper.logDebug();
                    Tapjoy.setUserID(null);
                    offerWall.initialized.compareAndSet(true, false);
                }
            }

            // The progress dialog is dismissed only while an activity is attached.
            if (getActivity() != null) {
                dismissDialog(TAG_DIALOG_PROGRESS);
            }

            // Killing the process ends everything. No code after this runs, and the next launch
            // starts from a fresh process, whose application builds the services again; where the
            // process goes on, the application builds them for the next user here.
            gartaBexAPI.destroy();
            application.setUpServices();
            Process.killProcess(Process.myPid());
        }

        @Override
        public void onLogoutFailed(final int resultCode, int subCode) {
            LogHelper.logDebug();

            // With no attached activity neither dialog change happens, but the error beacon below
            // is still sent.
            if (getActivity() != null) {
                dismissDialog(TAG_DIALOG_PROGRESS);
                showDialog(TAG_DIALOG_ERROR_LOG_OUT);
            }

            sendErrorBeacon(resultCode);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (GartaBexApplication) requireActivity().getApplication();
        // Paired with removeListener in onDestroy.
        gartaBexAPI.getAuthProvider().addListener(authenticationListener);


    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // The progress dialog is built with no message; the error dialog uses the unknown-error
        // text, a log-out error title and an OK button. Any other tag goes to the base class.
        if (TAG_DIALOG_PROGRESS.equalsIgnoreCase(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);

        } else if (TAG_DIALOG_ERROR_LOG_OUT.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_LOG_OUT_ERROR_DIALOG,
                    getString(R.string.error_register_login_unknown_error),
                    getString(R.string.title_log_out_error),
                    getString(R.string.btn_ok), true);
        }

        return super.onCreateDialog(tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is not attached to container here; the fragment machinery adds the returned
        // view.
        View view = inflater.inflate(R.layout.fragment_log_out, container, false);


        // bindUiElements must come before setUpUi, which sets text and listeners on the bound
        // views.
        setActionBar();
        bindUiElements(view);
        setUpUi();

        return view;

    }



    /**
     * Updates the ActionBar content and visual style.
     */
    private void setActionBar() {
        // The host must be a BaseActivity that is also an AppCompatActivity with a support action
        // bar, as both casts and getSupportActionBar() require.
        setHasOptionsMenu(false);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        ActionBar actionBar = activity.getSupportActionBar();
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View customView = inflater.inflate(R.layout.actionbar_custom_single_line, null);

        final TextView actionBarTitle = customView.findViewById(R.id.actionbar_title);

        actionBarTitle.setText(R.string.are_you_sure);

        actionBar.setCustomView(customView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Tapping the title navigates up to the host's declared parent activity and plays the back
        // transition.
        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                doBackTransition(getActivity());
            }
        });
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int responseCode) {
        // The error dialog is dismissed through the tag-based helper as well as directly; any
        // other dialog is only dismissed directly.
        if (dialog.getTag().equals(TAG_DIALOG_ERROR_LOG_OUT)) {
            dismissDialog(TAG_DIALOG_ERROR_LOG_OUT);
        }

        dialog.dismiss();
    }

    private void setUpUi() {
        // Without a logged-in user the screen is closed instead of built.
        if(gartaBexAPI.getUserService().getLoggedInUser() != null){
            /*
             * Show the layout that matches whether the user has any addresses
             */
            List<String> addressList = buildAddressList();
            // The two branches differ only in which layout is visible and in the address text; in
            // both, the add button opens UserProfileActivity and the sign-out button calls logout.
            if (addressList.isEmpty()) {
                /*
                 * No matchables :)
                 */
                noMatchablesLinearLayout.setVisibility(View.VISIBLE);
                matchablesLinearLayout.setVisibility(View.GONE);

                noMatchableAddEmailPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        startActivity(intent);
                    }
                });

                signOutNoMatchables.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });


            } else {
                noMatchablesLinearLayout.setVisibility(View.GONE);
                matchablesLinearLayout.setVisibility(View.VISIBLE);

                String stringAddress = buildStringFromList(addressList);
                singOutMatchableListTextView.setText(stringAddress);

                matchableAddEmailPhoneNumberButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        startActivity(intent);
                    }
                });

                signOutMatchables.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                    }
                });

            }

            // The same message goes into both layouts' message views, so it is right whichever
            // layout is visible.
            if (gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().hasTptn()) {
                Tptn myTptn = gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getTptns().get(0);

                String btnMsg = myTptn.getPhoneNumber();

                // A tptn that can't be formatted falls back to the no-tptn message rather than
                // showing the raw number.
                btnMsg = fomatAsNationalPhone(btnMsg);

                if(btnMsg != null){
                    // The formatted number is passed as the argument of the sign_out_tptnt format
                    // string, using US locale formatting rules.
                    btnMsg = String.format(Locale.US, getString(R.string.sign_out_tptnt), btnMsg);
                    logOutNoMatchableTptnMessage.setText(btnMsg);
                    logOutMatchableTptnMessage.setText(btnMsg);
                }else{
                    btnMsg = getString(R.string.sign_out_no_tptn);
                    logOutNoMatchableTptnMessage.setText(btnMsg);
                    logOutMatchableTptnMessage.setText(btnMsg);
                }
            } else {
                String btnMsg = getString(R.string.sign_out_no_tptn);
                logOutNoMatchableTptnMessage.setText(btnMsg);
                logOutMatchableTptnMessage.setText(btnMsg);
            }
        }else{
            // Runs when getLoggedInUser() returns null.
            getActivity().finish();
        }
    }

    /**
     * Creates a new fragment instance.
     *
     * @return A new instance of fragment {@link LogOutFragment}.
     */
    public static LogOutFragment newInstance() {
        // No arguments are set; all state is read from gartaBexAPI when the view is built.
        return new LogOutFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops onLoggedOut and onLogoutFailed from reaching this fragment after it is destroyed.
        gartaBexAPI.getAuthProvider().removeListener(authenticationListener);
    }
}
