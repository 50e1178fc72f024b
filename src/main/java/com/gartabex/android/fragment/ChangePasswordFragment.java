/*
 * Runs a change-password screen with three password fields, a save button and a reset-password
 * button, and reports each outcome in a dialog chosen by tag. Saving checks the new password
 * locally and then calls the user service; that call's failures come back through
 * changePasswordHandler. Reset looks up the current user's matchables and persona, then hands a
 * ResetPasswordTask to the verification manager's executor, whose events reach
 * verificationResponseHandler. Both handlers are registered in onCreate and removed in onDestroy.
 * Each tag passed to showDialog maps in onCreateDialog to a dialog carrying an ID, and
 * onPositiveOrNeutralClicked switches on that ID to act on the button press.
 */
package com.gartabex.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.ResetPasswordTask;
import app.account.VerificationManager;
import app.dispatch.ChangePasswordHandler;
import app.dispatch.VerificationHandler;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.UserProfileActivity;
import com.gartabex.android.activity.WebActivity;
import com.gartabex.android.view.FontableButton;
import com.gartabex.data.Matchable;
import com.gartabex.data.MigrationResetPassword;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.user.VerificationService;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.LogHelper;

import java.util.List;
import java.util.Objects;

public class ChangePasswordFragment extends BaseFragment {

    /**
     * Recipient of the mailto intent built when the positive button of the server-error dialog is
     * pressed.
     */
    private static final String SUPPORT_EMAIL = "support@messaging.example";

    /**
     * Dialog IDs passed to GartaBexCustomDialogFragment.newInstance; onPositiveOrNeutralClicked
     * switches on the same values as request codes, so each value must stay unique.
     */
    private static final int ID_DIALOG_PROGRESS = 1;
    private static final int ID_DIALOG_ERROR_EMAIL_MATCHING = 2;
    private static final int ID_DIALOG_ERROR_PASSWORD = 3;
    private static final int ID_DIALOG_ERROR_LENGTH = 4;
    private static final int ID_DIALOG_SPACE_PASSWORD = 5;
    private static final int ID_DIALOG_ERROR_GENERAL = 6;
    private static final int ID_DIALOG_INVALID_CREDENTIAL = 7;
    private static final int ID_DIALOG_SERVER_ERROR = 8;
    private static final int ID_DIALOG_RATE_LIMIT = 9;
    private static final int ID_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD = 10;
    private static final int ID_DIALOG_EMPTY_MATCHABLES = 11;

    public static final String TAG = "ChangePasswordFragment";
    /**
     * Unlike the tags below it, this one is not built from TAG, so its value does not change if
     * TAG is renamed.
     */
    public static final String TAG_DIALOG_PROGRESS = "BaseAuthenticationFragmentTAG_DIALOG_PROGRESS";
    public static final String TAG_DIALOG_ERROR_MATCHING = TAG + "TAG_DIALOG_ERROR_MATCHING";
    public static final String TAG_DIALOG_INCORRECT_PASSWORD = TAG + "TAG_DIALOG_INCORRECT_PASSWORD";
    private static final String TAG_DIALOG_ERROR_LENGTH = TAG + "TAG_DIALOG_ERROR_LENGTH";
    private static final String TAG_DIALOG_SPACE_PASSWORD = TAG + "TAG_DIALOG_SPACE_PASSWORD";
    private static final String TAG_DIALOG_ERROR_GENERAL = TAG + "TAG_DIALOG_ERROR_GENERAL";
    private static final String TAG_DIALOG_INVALID_CREDENTIAL = TAG + "TAG_DIALOG_INVALID_CREDENTIAL";
    private static final String TAG_SERVER_ERROR = TAG + "TAG_SERVER_ERROR";
    private static final String TAG_DIALOG_RATE_LIMIT = TAG + "TAG_DIALOG_RATE_LIMIT";
    private static final String TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD = TAG + "TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD";
    private static final String TAG_DIALOG_EMPTY_MATCHABLES = TAG + "TAG_DIALOG_EMPTY_MATCHABLES";

    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;

    /**
     * Counts reset-password errors reported to this fragment instance; onVerificationError
     * increments it and picks the dialog from it.
     */
    private int recoverPasswordFailedCount = 0;
    private Button saveButton;
    private FontableButton recoverPasswordButton;

    
    /**
     * Must run before setUpListeners, which attaches listeners to these fields and would fail on
     * nulls otherwise.
     */
    private void bindUiElements(View view) {
        currentPasswordEditText = (EditText) view.findViewById(R.id.current_password_editText);
        newPasswordEditText = (EditText) view.findViewById(R.id.new_password_editText);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_password_editText);
        saveButton = (Button) view.findViewById(R.id.change_password);
        recoverPasswordButton = (FontableButton) view.findViewById(R.id.btn_reset_password);
    }

    
    /**
     * Checks run in a fixed order and stop at the first failure: validatePassword must return 1,
     * then neither new nor confirm may hold a space, then the two must match. For example, "abc
     * def" that passes validation with a different confirmation shows the space dialog, not the
     * mismatch dialog. The current password gets no local check and is only sent to the server.
     */
    private void changePassword() {

        if (AddressTypeUtil.validatePassword(newPasswordEditText.getText().toString()) != 1) {
            showDialog(TAG_DIALOG_ERROR_LENGTH);
        } else if (newPasswordEditText.getText().toString().contains(" ") ||
                confirmPasswordEditText.getText().toString().contains(" ")) {
            showDialog(TAG_DIALOG_SPACE_PASSWORD);
        } else if (newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            // The progress dialog stays up until a handler or dialog button dismisses it, since
            // changePassword on the user service reports back through changePasswordHandler.
            showDialog(TAG_DIALOG_PROGRESS);
            gartaBexAPI.getUserService()
                    .changePassword(currentPasswordEditText.getText().toString(), newPasswordEditText.getText().toString(), confirmPasswordEditText.getText().toString());
        } else {
            showDialog(TAG_DIALOG_ERROR_MATCHING);
        }
    }

    /**
     * Returns true as soon as one matchable is PSTN, EMAIL or EMAIL_PRIMARY; an empty list, or one
     * with only other types, gives false.
     */
    private boolean containsValidMatchables(List<Matchable> matchables) {
        boolean hasValid = false;
        if (!matchables.isEmpty()) {
            for (Matchable matchable : matchables) {
                if (matchable.getType() == Matchable.MatchableType.PSTN
                        || matchable.getType() == Matchable.MatchableType.EMAIL
                        || matchable.getType() == Matchable.MatchableType.EMAIL_PRIMARY) {
                    hasValid = true;
                    break;
                }
            }
        }
        return hasValid;
    }

    /**
     * Does nothing without a current user, and shows the empty-matchables dialog when
     * containsValidMatchables fails. With valid matchables, it also returns quietly when the
     * persona is null or its user name is empty. Otherwise the ResetPasswordTask runs on the
     * verification manager's executor, and its progress and result reach
     * verificationResponseHandler.
     */
    private void resetPassword() {
        User user = gartaBexAPI.getUserService().getCurrentUser();
        if (null != user) {
            user.getMatchables().size();
            LogHelper.logDebug();
            Objects.toString(user.getMatchables());
            LogHelper.logDebug();
            if (containsValidMatchables(user.getMatchables())) {
                Persona currentPersona = user.getCurrentPersona();
                if (null != currentPersona) {
                    String userName = currentPersona.getUserName();
                    if (!TextUtils.isEmpty(userName)) {
                        // The cast requires getVerificationService to return a
                        // VerificationManager; any other VerificationService implementation throws
                        // ClassCastException here.
                        VerificationManager verificationManager = (VerificationManager) gartaBexAPI.getVerificationService();
                        verificationManager.executor.execute(new ResetPasswordTask(verificationManager, userName));
                    }
                }
            } else
                showDialog(TAG_DIALOG_EMPTY_MATCHABLES);
        }
    }

    /**
     * Requires the host activity to be both an AppCompatActivity and a BaseActivity, since it is
     * cast to each, and it needs a support action bar.
     */
    private void setActionBar() {
        setHasOptionsMenu(false);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        ActionBar actionbar = activity.getSupportActionBar();
        // Inflated with no parent because setCustomView attaches it with the layout params given
        // just below.
        View customActionBarView = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        actionbar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        
        TextView titleTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
        titleTextView.setText(R.string.change_password);

        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        // A tap on the custom title acts as up navigation to the parent activity declared for the
        // host, then runs the back transition.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                doBackTransition(getActivity());
            }
        });

    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        // Enables save once all three fields are non-empty; validity is checked only when save is
        // pressed.
        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(currentPasswordEditText.getText().toString()) &&
                    !TextUtils.isEmpty(newPasswordEditText.getText().toString()) &&
                    !TextUtils.isEmpty(confirmPasswordEditText.getText().toString())) {
                saveButton.setEnabled(true);
            }
        }
    };

    private void setUpListeners() {
        currentPasswordEditText.addTextChangedListener(textWatcher);
        newPasswordEditText.addTextChangedListener(textWatcher);
        confirmPasswordEditText.addTextChangedListener(textWatcher);
        // Only the confirm field gets the editor-action listener, so the keyboard's done action
        // submits from that field alone.
        confirmPasswordEditText.setOnEditorActionListener(editorActionListener);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
        recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            int id = v.getId();
            if (id == R.id.confirm_password_editText) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changePassword();
                }
            } else {
                return false;
            }
            return true;
        }
    };

    /**
     * Both failure paths close the progress dialog and show the same incorrect-password dialog,
     * whether the change failed or the server rejected it.
     */
    private final ChangePasswordHandler changePasswordHandler = new ChangePasswordCallback(this) {

        @Override
        public void onPasswordChangeFailed() {
            dismissDialog(TAG_DIALOG_PROGRESS);
            showDialog(TAG_DIALOG_INCORRECT_PASSWORD);
        }

        @Override
        public void onPasswordChangeRejected(Object answer) {
            dismissDialog(TAG_DIALOG_PROGRESS);
            showDialog(TAG_DIALOG_INCORRECT_PASSWORD);
        }
    };

    /**
     * The change-password handler of this screen: ChangePasswordHandler reaches the fragment
     * through it to show the outcome.
     */
    public static class ChangePasswordCallback extends ChangePasswordHandler {
        /**
         * Reference to the owning screen, set once in the constructor.
         */
        public final ChangePasswordFragment fragment;

        public ChangePasswordCallback(ChangePasswordFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Receives the events of the ResetPasswordTask started from resetPassword; onRequestStarted
     * and onRequestFinished bracket each request with the progress dialog.
     */
    private final VerificationHandler verificationResponseHandler =
            new VerificationHandler() {

                @Override
                public void onRequestStarted() {
                    LogHelper.logDebug();
                    // Shows a progress dialog with an empty message; onRequestFinished dismisses
                    // it.
                    showProgressDialog("");
                }

                @Override
                public void onVerificationError(VerificationService.VerificationErrorRequest errorRequest) {
                    errorRequest.toString();
                    LogHelper.logDebug();
                    // Incremented before the check, so errors 1 to 3 get a dialog by error type
                    // and the fourth and every later one gets the fourth-error dialog. For
                    // example, a third SERVER_ERROR shows the server-error dialog, while a fourth
                    // error of any type shows the recover-password dialog.
                    recoverPasswordFailedCount++;
                    if (recoverPasswordFailedCount < 4) {
                        switch (errorRequest) {
                            case SERVER_ERROR:
                                showDialog(TAG_SERVER_ERROR);
                                break;
                            case WRONG_CODE:
                                showDialog(TAG_DIALOG_INVALID_CREDENTIAL);
                                break;
                            // CONFLICT is shown as the rate-limit dialog.
                            case CONFLICT:
                                showDialog(TAG_DIALOG_RATE_LIMIT);
                                break;
                            default:
                                showDialog(TAG_DIALOG_ERROR_GENERAL);
                                break;
                        }
                    } else {
                        showDialog(TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD);
                    }
                }

                @Override
                public void onMigrationResetPassword(MigrationResetPassword migrationResetPassword) {
                    // Skips the dialog when the fragment is no longer attached to an activity or
                    // no result was given, since the builder and the OK action both need the
                    // activity.
                    if (getActivity() == null || migrationResetPassword == null) {
                        return;
                    }
                    String message = getResources().getString(R.string.successful_password_reset_message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.successful_password_reset_title));
                    builder.setMessage(message);
                    builder.setPositiveButton(getResources().getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK closes the whole host activity, not only this
                                    // dialog.
                                    getActivity().finish();
                                }
                            });
                    builder.show();
                }

                @Override
                public void onRequestFinished() {
                    // close the progress dialog.
                    dismissProgressDialog();
                }
            };

    /**
     * The listeners are fields, so the same instances registered here are removed in onDestroy and
     * the services keep no reference to a destroyed fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gartaBexAPI.getUserService().addPasswordListener(changePasswordHandler);
        VerificationService verificationService = gartaBexAPI.getVerificationService();
        ((VerificationManager) verificationService).addListener(verificationResponseHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gartaBexAPI.getUserService().removePasswordListener(changePasswordHandler);
        VerificationService verificationService = gartaBexAPI.getVerificationService();
        ((VerificationManager) verificationService).removeListener(verificationResponseHandler);
    }

    /**
     * setActionBar runs before the views are bound; bindUiElements must come before setUpListeners
     * because the listeners attach to the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        setActionBar();
        bindUiElements(rootView);
        setUpListeners();
        return rootView;
    }

    /**
     * Maps each tag to a dialog built with its matching ID; an unknown tag falls through to
     * BaseFragment's onCreateDialog.
     */
    @Override
    public DialogFragment onCreateDialog(String tag) {
        
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            // The progress dialog is created with no message.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
        }
        
        if (TAG_DIALOG_ERROR_MATCHING.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_EMAIL_MATCHING, getString(R.string.mismatched_passwords),
                    getString(R.string.error_password), getString(R.string.btn_ok));

        }

        if (TAG_DIALOG_INCORRECT_PASSWORD.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_PASSWORD, getString(R.string.invalid_password),
                    getString(R.string.error_password), getString(R.string.btn_ok));

        }

        if (TAG_DIALOG_ERROR_LENGTH.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_LENGTH, getString(R.string.invalid_length_password),
                    getString(R.string.error_password), getString(R.string.btn_ok));
        }

        if (TAG_DIALOG_SPACE_PASSWORD.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_SPACE_PASSWORD, getString(R.string.no_space_allowed_in_password),
                    getString(R.string.error_password), getString(R.string.btn_ok));
        }

        if (TAG_DIALOG_ERROR_GENERAL.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_GENERAL, getString(R.string.error_message_general),
                    getString(R.string.error_title), getString(R.string.btn_ok));
        }

        if (TAG_SERVER_ERROR.equals(tag)) {
            // This dialog gets an extra button labelled as contact support; its positive press
            // opens the support mail chooser in onPositiveOrNeutralClicked.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_SERVER_ERROR, getString(R.string.error_message_password_server_error)
                    , getString(R.string.error_title), getString(R.string.btn_ok), getString(R.string.calling_error_support_button));
        }

        if (TAG_DIALOG_INVALID_CREDENTIAL.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_INVALID_CREDENTIAL, getString(R.string.error_message_password_invalid_credentials)
                    , getString(R.string.error_title), getString(R.string.btn_ok));
        }

        if (TAG_DIALOG_RATE_LIMIT.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_RATE_LIMIT, getString(R.string.error_message_password_limit_reached),
                    getString(R.string.error_title), getString(R.string.btn_ok));
        }

        if (TAG_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD.equals(tag)) {
            // Its positive press opens the forgot-password FAQ page in WebActivity.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD,
                    getString(R.string.error_fourth_recover_password), getString(R.string.error_title),
                    getString(R.string.more_try_again), getString(R.string.forgot_password_faq));
        }
        
        if (TAG_DIALOG_EMPTY_MATCHABLES.equals(tag)) {
            // Its positive press opens the user profile, where the user can add a phone number or
            // email address to verify.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_EMPTY_MATCHABLES,
                    getString(R.string.empty_matchables_body), getString(R.string.empty_matchables_title),
                    getString(android.R.string.cancel), getString(R.string.btn_verify));
        }
        
        return super.onCreateDialog(tag);
        
    }

    /**
     * Dismisses the progress dialog first for every request code, so pressing any dialog's button
     * also clears a progress dialog still showing.
     */
    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialogFragment, int requestCode) {
        dismissDialog(TAG_DIALOG_PROGRESS);
        switch (requestCode) {
            case ID_DIALOG_ERROR_EMAIL_MATCHING:
                dismissDialog(TAG_DIALOG_ERROR_MATCHING);
                break;
            case ID_DIALOG_ERROR_PASSWORD:
                dismissDialog(TAG_DIALOG_INCORRECT_PASSWORD);
                break;
            case ID_DIALOG_ERROR_LENGTH:
                dismissDialog(TAG_DIALOG_ERROR_LENGTH);
                break;
            case ID_DIALOG_SERVER_ERROR: {
                // ACTION_SENDTO with a mailto URI targets email apps only; the chooser lets the
                // user pick one.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", SUPPORT_EMAIL, null));
                startActivity(Intent.createChooser(intent, getString(R.string.calling_error_support_button)));
                break;
            }
            case ID_DIALOG_FOURTH_ERROR_RECOVER_PASSWORD:
                // The FAQ address is read from remote config each time the button is pressed, not
                // stored in this class.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra(WebActivity.EXTRA_WEB_URL, gartaBexAPI.getRemoteConfigService().getForgotPasswordFaqUrl());
                startActivity(intent);
                break;
            case ID_DIALOG_EMPTY_MATCHABLES: {
                startActivity(new Intent(getActivity(), UserProfileActivity.class));
            }
            default:
                super.onPositiveOrNeutralClicked(dialogFragment, requestCode);
                break;
        }
    }

    /**
     * The negative button of every dialog this class creates only dismisses that dialog.
     */
    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialogFragment, int requestCode) {
        dialogFragment.dismiss();
    }

    /**
     * Returns a new instance each call; no arguments are set.
     */
    public static Fragment getInstance() {
        return new ChangePasswordFragment();
    }
}
