/*
 * Shows one email address that is waiting for verification and lets the user resend the
 * verification email, remove the address, or confirm that it is already verified. onCreate reads
 * the arguments written by newInstance and registers baseResponseHandler with the verification
 * service. onCreateView registers the fragment as a user listener, and onDestroy removes both
 * registrations. Verification outcomes arrive through the handler, which shows toasts and finishes
 * the host activity after a verify or delete. The already-verified button sets isVerifiedPressed
 * and refetches the user, after which onFetchUserCompleted checks the user's matchables and either
 * shows the unverified dialog or returns RESULT_OK.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.VerificationManager;
import app.auth.AccountListener;
import app.dispatch.VerificationHandler;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.data.Matchable;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.user.VerificationService;
import com.gartabex.util.LogHelper;

import java.util.List;
import java.util.Objects;

/**
 * This Fragment used for the email verification flow.
 */

public class CheckEmailVerificationFragment extends BaseFragment implements AccountListener {

    public static final String TAG = CheckEmailVerificationFragment.class.getSimpleName();

    /**
     * Dialog tags are the keys passed to showDialog and dismissDialog and matched in
     * onCreateDialog; the two progress tags are prefixed with BaseAuthenticationFragment's simple
     * name, while the unverified and error tags use this class's name.
     */
    public static final String TAG_DIALOG_PROGRESS = BaseAuthenticationFragment.class.getSimpleName() + "TAG_DIALOG_PROGRESS";
    public static final String TAG_DIALOG_UNVERIFIED = CheckEmailVerificationFragment.class.getSimpleName() + "TAG_DIALOG_UNVERIFIED";
    public static final String TAG_DIALOG_PROGRESS_REGISTER = BaseAuthenticationFragment.class.getSimpleName() + "TAG_DIALOG_PROGRESS_REGISTER";
    public static final String TAG_DIALOG_ERROR = CheckEmailVerificationFragment.class.getSimpleName() + "TAG_DIALOG_ERROR";
    /**
     * Dialog ids are passed to GartaBexCustomDialogFragment.newInstance; both progress tags use
     * ID_DIALOG_PROGRESS (1).
     */
    public static final int ID_DIALOG_UNVERIFIED = 2;
    public static final int ID_DIALOG_ERROR = 3;
    /**
     * With a limit of 2, the resend button sends on its first and second clicks, and the third and
     * later clicks do nothing.
     */
    public static final int MAX_RETRIES = 2;

    public static final int ID_DIALOG_PROGRESS = 1;

    private final boolean isPauseCalled = false;

    private TextView emailAddress;
    private Button resendButton;
    private Button removeButton;
    private Button alreadyVerifiedButton;

    /**
     * Counts resend clicks that issued a request; it starts at 0 for each fragment instance and is
     * not saved in any bundle.
     */
    private int retries = 0;

    /**
     * Read from the arguments in onCreate; decides whether the remove button is shown and wired.
     */
    private boolean allowRemoval;

    /**
     * Marks that the current user fetch was started by the already-verified button, so the fetch
     * callbacks know to dismiss the verifying dialog and check the result.
     */
    private boolean isVerifiedPressed = false;

    /**
     * The email address from the arguments; it is shown in emailAddress and passed to every send
     * and delete request.
     */
    private String verificationValue;


    /**
     * Receives the verification service's callbacks once onCreate registers it; onRequestStarted
     * and onRequestFinished bracket each request with the TAG_DIALOG_PROGRESS dialog.
     */
    private final VerificationHandler baseResponseHandler =
            new VerificationHandler() {

                @Override
                public void onVerificationRequest(final VerificationService.VerificationRequest verificationRequest) {
                    Objects.toString(verificationRequest);
                    LogHelper.logDebug();
                    // VERIFY_CODE and DELETE_CODE close the host activity because the address is
                    // settled, REQUEST_CODE only confirms that an email went out, and any other
                    // value does nothing.
                    if (verificationRequest == VerificationService.VerificationRequest.VERIFY_CODE) {
                        Toast.makeText(CheckEmailVerificationFragment.this.getActivity(), R.string.profile_email_added, Toast.LENGTH_SHORT).show();
                        CheckEmailVerificationFragment.this.getActivity().finish();
                    } else if (verificationRequest == VerificationService.VerificationRequest.REQUEST_CODE) {
                        Toast.makeText(CheckEmailVerificationFragment.this.getActivity(), R.string.profile_email_verification_sent, Toast.LENGTH_SHORT).show();
                    } else if (verificationRequest == VerificationService.VerificationRequest.DELETE_CODE) {
                        Toast.makeText(CheckEmailVerificationFragment.this.getActivity(), R.string.profile_email_removed, Toast.LENGTH_SHORT).show();
                        CheckEmailVerificationFragment.this.getActivity().finish();
                    }
                }

                @Override
                public void onRequestStarted() {
                    CheckEmailVerificationFragment.this.showDialog(TAG_DIALOG_PROGRESS);
                }

                @Override
                public void onRequestFinished() {
                    CheckEmailVerificationFragment.this.dismissDialog(TAG_DIALOG_PROGRESS);
                }

                @Override
                public void onStringReceived(final String value) {
                    // The received value is ignored; the user sees the same toast as for
                    // REQUEST_CODE.
                    Toast.makeText(CheckEmailVerificationFragment.this.getActivity(), R.string.profile_email_verification_sent, Toast.LENGTH_SHORT).show();
                }
            };


    private void bindUiElements(final View rootView) {
        emailAddress = (TextView) rootView.findViewById(R.id.email_address_textView);
        resendButton = (Button) rootView.findViewById(R.id.resend_email);
        removeButton = (Button) rootView.findViewById(R.id.remove_email);
        alreadyVerifiedButton = (Button) rootView.findViewById(R.id.verified_already);
    }

    /**
     * Returns true as soon as a matchable of the current user has the same value as the displayed
     * address and VERIFIED status. For example, [a@x PENDING, a@x VERIFIED] returns true on the
     * second item, and an empty list returns false. It reads the text view, which onCreateView
     * fills with verificationValue.
     */
    private boolean hasVerifiedEmail() {

        for (Matchable item : gartaBexAPI.getUserService().getCurrentUser().getMatchables()) {
            // Calling equals on the VERIFIED constant means a matchable with a null status counts
            // as not verified instead of throwing.
            if (emailAddress.getText().toString().equals(item.getValue()) && Matchable.MatchableStatus.VERIFIED.equals(item.getStatus())) {
                return true;
            }

        }

        return false;
    }

    /**
     * Generate the Fragment, use this instead of create a new instance
     * @param verificationValue The email address to verify.
     * @param allowRemoval Whether the email address may be removed.
     * @return An instance of CheckEmailVerificationFragment
     */
    public static Fragment newInstance(final String verificationValue, final boolean allowRemoval) {
        final Fragment fragment = new CheckEmailVerificationFragment();
        final Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putString("com.gartabex.android.AUTHENTICATION", verificationValue);
        args.putBoolean("com.gartabex.android.AUTHENTICATION_BUNDLE_ALLOW_REMOVAL", allowRemoval);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only populated when the fragment was built through newInstance.
        verificationValue = getArguments().getString("com.gartabex.android.AUTHENTICATION");
        allowRemoval = getArguments().getBoolean("com.gartabex.android.AUTHENTICATION_BUNDLE_ALLOW_REMOVAL");
        ((VerificationManager) this.gartaBexAPI.getVerificationService()).addListener(baseResponseHandler);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_check_email_verification, container, false);

        bindUiElements(rootView);
        // setActionBar casts the host activity, so the host must be both an AppCompatActivity and
        // a BaseActivity.
        setActionBar();

        setUpListeners(rootView);

        // Paired with removeUserListener in onDestroy; the fetch callbacks below reach the
        // fragment through this registration.
        gartaBexAPI.getUserService().addUserListener(this);
        // hasVerifiedEmail later compares matchables against this text.
        emailAddress.setText(verificationValue);

        return rootView;
    }

    private void setActionBar() {
        this.setHasOptionsMenu(false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        ((BaseActivity) getActivity()).setHomeButtonVisibility(true, true);

        ActionBar actionBar = activity.getSupportActionBar();

        // A custom single-line view replaces the standard title, and the standard title display is
        // turned off below.
        View actionBarView = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        TextView title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText(R.string.email_verification_title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the custom title navigates up to the parent activity that NavUtils
                // resolves for the host, then runs the back transition.
                final Intent parentActivityIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), parentActivityIntent);
                doBackTransition(getActivity());
            }
        });

    }

    private void setUpListeners(final View rootView) {

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (retries < MAX_RETRIES) {
                    ((VerificationManager) gartaBexAPI.getVerificationService()).sendVerification(verificationValue, VerificationService.VerificationType.EMAIL, true);
                    // The count goes up when the request is issued, whether or not the send later
                    // succeeds.
                    retries++;
                }
            }
        });


        // When removal is not allowed, the button keeps the visibility the layout gives it and has
        // no click listener.
        if (allowRemoval) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    ((VerificationManager) gartaBexAPI.getVerificationService()).deleteVerification(verificationValue);
                }
            });
        }

        alreadyVerifiedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A null tag is passed; the outcome comes back through onFetchUserCompleted or
                // onFetchUserFailed.
                gartaBexAPI.getUserService().fetchUser(null);
                isVerifiedPressed = true;
                showDialog(TAG_DIALOG_PROGRESS_REGISTER);


            }
        });


    }

    @Override
    public DialogFragment onCreateDialog(final String tag) {
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            // The progress dialog has a null message, while the register variant shows the
            // verifying text under the same id.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
        }
        if (TAG_DIALOG_UNVERIFIED.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_UNVERIFIED,
                    getString(R.string.user_contact_method_unverified_body),
                    getString(R.string.user_contact_method_unverified_title),
                    getString(R.string.message_migration_got_it_button).toUpperCase(),
                    true);
        }

        if (TAG_DIALOG_PROGRESS_REGISTER.equals(tag)) {

            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS,
                    getString(R.string.user_contact_method_verifying),
                    false, true);
        }

        if (TAG_DIALOG_ERROR.equals(tag)) {

            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR,
                    getString(R.string.error_register_login_unknown_error),
                    getString(R.string.title_error),
                    getString(R.string.btn_ok),
                    true);
        }


        return super.onCreateDialog(tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((VerificationManager) gartaBexAPI.getVerificationService()).removeListener(baseResponseHandler);
        gartaBexAPI.getUserService().removeUserListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFetchUserFailed(String tag) {
        // The verifying dialog is only dismissed for a fetch started by the button, but the error
        // dialog is shown for every failed fetch.
        if (isVerifiedPressed) {
            isVerifiedPressed = false;
            dismissDialog(TAG_DIALOG_PROGRESS_REGISTER);
        }
        showDialog(TAG_DIALOG_ERROR);
    }

    @Override
    public void onFetchUserCompleted(String tag) {

        // The flag is not cleared on this path, so any later completed fetch runs this check
        // again.
        if (isVerifiedPressed) {

            dismissDialog(TAG_DIALOG_PROGRESS_REGISTER);

            if (!hasVerifiedEmail()) {
                showDialog(TAG_DIALOG_UNVERIFIED);
            } else {
           /* Reports the verified result and finishes this activity */
                if(getActivity() != null){

                    Intent data = new Intent();
                    // The calling activity can read the VERIFIED extra from the result intent to
                    // learn that the address is now verified.
                    data.putExtra("VERIFIED", true);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }

        }
    }

    /**
     * The remaining AccountListener callbacks are not needed for this flow and are left empty.
     */
    @Override
    public void onUserDeviceUpdateComplete() {
        // Do nothing
    }

    @Override
    public void onDeviceDeregistered() {

        // Do nothing
    }

    @Override
    public void onMatchableDeleted() {
        // do nothing
    }

    @Override
    public void onUserDeviceUpdateFailed(int statusCode) {
        // do nothing
    }

    @Override
    public void onErrorDeletingMatchable() {
        // do nothing
    }

    @Override
    public void onUserBalanceUpdated() {
        // do nothing
    }

    @Override
    public void onAvatarUploadFailed(int errorCode, Object tag) {
        // Do nothing
    }

    @Override
    public void onAvatarUploadSuccess(Object tag) {
        // Do nothing
    }

    @Override
    public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> ledger) {
        //Do nothing
    }
}
