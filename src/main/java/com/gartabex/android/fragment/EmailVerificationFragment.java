/*
 * Collects an email address, enables the verify button only while AddressTypeUtil classifies the
 * text as type 1, and asks the VerificationManager to send an email verification when the button
 * is clicked. Results come back through baseResponseHandler, which is added to the manager in
 * onCreate and removed in onDestroy. Request start and finish show and hide the progress dialog,
 * and a received string opens CheckEmailVerificationActivity and finishes the host. Errors pick
 * one of four tagged dialogs. onCreateDialog builds each dialog from its tag, and
 * onPositiveOrNeutralClicked dismisses it by its numeric ID.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.CheckEmailVerificationActivity;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.user.VerificationService;
import com.gartabex.util.AddressTypeUtil;

import app.dispatch.VerificationHandler;
import app.ads4.KeyboardUtils;
import app.account.VerificationManager;

/**
 * Fragment used by Email Verification screen.
 */
public class EmailVerificationFragment extends BaseFragment {

    /**
     * Passed to startActivityForResult when handing off to CheckEmailVerificationActivity.
     */
    private static final int REQUEST_CODE_EMAIL_VERIFICATION_FINAL = 1337;
    /**
     * Numeric IDs given to each GartaBexCustomDialogFragment and handed back in
     * onPositiveOrNeutralClicked; each pairs one to one with a tag constant below, so the right
     * tagged dialog gets dismissed.
     */
    private static final int ID_DIALOG_PROGRESS = 1;
    private static final int ID_DIALOG_ERROR_EMAIL_CONFLICT = 2;
    private static final int ID_DIALOG_ERROR_GENERAL = 3;
    private static final int ID_DIALOG_ERROR_ALREADY_EXISTS = 4;
    private static final int ID_DIALOG_INVALID_EMAIL = 5;
    /**
     * The progress tag is a fixed literal, while the error tags below are prefixed with this
     * class's simple name; all must differ, because onCreateDialog and dismissDialog pick dialogs
     * by tag string.
     */
    private static final String TAG_DIALOG_PROGRESS = "BaseAuthenticationFragmentTAG_DIALOG_PROGRESS";

    private static final String TAG_DIALOG_ERROR_EMAIL_CONFLICT =
            EmailVerificationFragment.class.getSimpleName() + "TAG_DIALOG_ERROR_EMAIL_CONFLICT";

    private static final String TAG_DIALOG_ERROR_GENERAL =
            EmailVerificationFragment.class.getSimpleName() + "TAG_DIALOG_ERROR_GENERAL";

    private static final String TAG_DIALOG_ERROR_ALREADY_EXISTS =
            EmailVerificationFragment.class.getSimpleName() + "TAG_DIALOG_ERROR_ALREADY_EXISTS";

    private static final String TAG_DIALOG_INVALID_EMAIL =
            EmailVerificationFragment.class.getSimpleName() + "TAG_DIALOG_INVALID_EMAIL";

    private Button validateEmail;
    private FontableEditText verificationEmailEditText;

    /**
     * One instance is shared by onCreate and onDestroy, so the same object that was added is the
     * one removed. It receives the callbacks of requests sent from the click handler.
     */
    private final VerificationHandler baseResponseHandler = new VerificationHandler() {

        @Override
        public void onRequestStarted() {
            showDialog(TAG_DIALOG_PROGRESS);
        }

        @Override
        public void onRequestFinished() {
            dismissDialog(TAG_DIALOG_PROGRESS);
        }

        @Override
        public void onStringReceived(final String authentication) {
            // The authentication string is forwarded as an extra under a fully qualified key.
            Intent intent = new Intent(getActivity(), CheckEmailVerificationActivity.class);
            intent.putExtra("com.gartabex.android.AUTHENTICATION", authentication);
            getActivity().startActivityForResult(intent, REQUEST_CODE_EMAIL_VERIFICATION_FINAL);
            // Finishing the host right after starting the next screen removes this screen from the
            // back stack, so Back from the check screen does not return here.
            getActivity().finish();
        }

        @Override
        public void onVerificationError(final VerificationService.VerificationErrorRequest errorCode) {

            // The progress dialog is dismissed first, whether or not onRequestFinished has already
            // run, so the error dialog is not left sitting over a spinner.
            dismissDialog(TAG_DIALOG_PROGRESS);

            // Example: INVALID_EMAIL shows the TAG_DIALOG_INVALID_EMAIL dialog, and any code not
            // listed falls through to the general error dialog.
            switch (errorCode) {

                case CONFLICT:
                    showDialog(TAG_DIALOG_ERROR_EMAIL_CONFLICT);
                    break;

                case DATA_ALREADY_PRESENT:
                    showDialog(TAG_DIALOG_ERROR_ALREADY_EXISTS);
                    break;

                case INVALID_EMAIL:
                    showDialog(TAG_DIALOG_INVALID_EMAIL);
                    break;

                default:
                    showDialog(TAG_DIALOG_ERROR_GENERAL);
                    break;

            }
        }
    };

    /**
     * @return a new instance.
     */
    public static Fragment newInstance() {
        return new EmailVerificationFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Registration spans onCreate to onDestroy, longer than the view's life, so callbacks can
        // arrive while the view is being recreated.
        super.onCreate(savedInstanceState);
        ((VerificationManager) this.gartaBexAPI.getVerificationService()).addListener(this.baseResponseHandler);
    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener in onCreate so the manager stops calling into a destroyed
        // fragment.
        super.onDestroy();
        ((VerificationManager) this.gartaBexAPI.getVerificationService()).removeListener(this.baseResponseHandler);
    }

    @Override
    public DialogFragment onCreateDialog(final String tag) {
        // Maps each tag passed to showDialog to a dialog with its matching numeric ID. The
        // progress dialog gets no message and two boolean flags, while each error dialog gets a
        // message, a title and OK button text. Any other tag goes to the superclass.
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_PROGRESS,
                    null, false, true
            );
        } else if (TAG_DIALOG_ERROR_EMAIL_CONFLICT.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_EMAIL_CONFLICT,
                    getString(R.string.error_email_conflict),
                    getString(R.string.error_title),
                    getString(R.string.btn_ok)
            );
        } else if (TAG_DIALOG_ERROR_GENERAL.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_GENERAL,
                    getString(R.string.error_message_general),
                    getString(R.string.error_title),
                    getString(R.string.btn_ok)
            );
        } else if (TAG_DIALOG_ERROR_ALREADY_EXISTS.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_ERROR_ALREADY_EXISTS,
                    getString(R.string.email_already_exist),
                    getString(R.string.error_title),
                    getString(R.string.btn_ok)
            );
        } else if (TAG_DIALOG_INVALID_EMAIL.equals(tag)) {
            // Unlike the other error dialogs, this one is titled with the invalid-address string
            // rather than the generic error title.
            return GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_INVALID_EMAIL,
                    getString(R.string.email_not_allowed),
                    getString(R.string.invalid_email_address),
                    getString(R.string.btn_ok)
            );
        }

        return super.onCreateDialog(tag);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Order matters: bindUiElements must run before setUpListeners, which uses both fields it
        // assigns.
        View root = inflater.inflate(R.layout.fragment_email_verification, container, false);
        setActionBar();
        bindUiElements(root);
        setUpListeners();
        return root;
    }

    private void setUpListeners() {

        this.verificationEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Runs after every edit, so the button tracks the current text: it is enabled only
                // when getAddressType returns 1 and disabled otherwise.
                EmailVerificationFragment.this.validateEmail.setEnabled(AddressTypeUtil.getAddressType(editable.toString()) == 1);
            }
        });

        this.validateEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The check is repeated here because the watcher fires only on edits, so the
                // button's state before any typing comes from the layout.
                String emailString = EmailVerificationFragment.this.verificationEmailEditText.getText().toString();
                if (AddressTypeUtil.getAddressType(emailString) == 1) {
                    ((VerificationManager) gartaBexAPI.getVerificationService()).sendVerification
                            (emailString, VerificationService.VerificationType.EMAIL, false);
                } else {
                    // Nothing is sent when the text fails the check; only a short toast appears.
                    Toast.makeText(getActivity(), R.string.message_email_incorrect, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void bindUiElements(final View root) {
        this.validateEmail = (Button) root.findViewById(R.id.verify_email);
        this.verificationEmailEditText = (FontableEditText) root.findViewById(R.id.email_verification_editText);
        // Posting to the main looper defers showing the keyboard to a later message, after
        // onCreateView has returned the view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.setKeyboardVisible(getActivity(), verificationEmailEditText, true);
            }
        });
    }

    private void setActionBar() {
        setHasOptionsMenu(false);

        // Requires the host to be a BaseActivity that is also an AppCompatActivity; otherwise
        // these casts throw ClassCastException.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.setHomeButtonVisibility(true, true);
        ActionBar actionBar = activity.getSupportActionBar();

        // Inflated with no parent because the action bar takes the view through setCustomView,
        // using wrap-content params aligned left and centered vertically.
        View actionBarView = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        actionBar.setCustomView(actionBarView, params);
        TextView title = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        title.setText(R.string.email_verification_title);

        // The custom view is shown and the default title hidden, so only the inflated title
        // appears; an elevation of 0 removes the bar's shadow.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0f);

        // Tapping the title closes the whole screen.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPositiveOrNeutralClicked(final GartaBexCustomDialogFragment dialog, final int dialogID) {
        // The progress dialog is dismissed on any button press, so no spinner remains behind the
        // closed error dialog.
        dismissDialog(TAG_DIALOG_PROGRESS);
        switch (dialogID) {
            case ID_DIALOG_ERROR_EMAIL_CONFLICT:
                dismissDialog(TAG_DIALOG_ERROR_EMAIL_CONFLICT);
                // Only the conflict error closes the screen; the other errors just dismiss and
                // leave the form open for another attempt.
                this.getActivity().finish();
                break;

            case ID_DIALOG_ERROR_GENERAL:
                dismissDialog(TAG_DIALOG_ERROR_GENERAL);
                break;

            case ID_DIALOG_ERROR_ALREADY_EXISTS:
                dismissDialog(TAG_DIALOG_ERROR_ALREADY_EXISTS);
                break;

            case ID_DIALOG_INVALID_EMAIL:
                dismissDialog(TAG_DIALOG_INVALID_EMAIL);
                break;
            default:
                // IDs this switch does not handle, including ID_DIALOG_PROGRESS, go to the
                // superclass.
                super.onPositiveOrNeutralClicked(dialog, dialogID);
        }
    }

}
