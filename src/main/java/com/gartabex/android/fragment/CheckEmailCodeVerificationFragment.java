/*
 * Drives a four-field code entry screen that confirms an email address with the verification
 * service, and also lets the user resend the code or remove the email. onCreate registers an SMS
 * receiver and a response handler, and onDestroy removes both. Digits typed in the fields, or
 * filled in from an incoming SMS through shortCodeListener, go through one shared text watcher
 * that moves focus between the fields. Once the fourth field holds a character, the watcher sends
 * the joined code as a verification task. Results come back through baseResponseHandler as toasts,
 * tagged dialogs or a success prompt, and dialog button clicks arrive in the click callbacks keyed
 * by the numeric dialog IDs.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.VerificationManager;
import app.account.VerifyCodeTask;
import app.session.SessionHolder;
import app.dispatch.VerificationHandler;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.receiver.ShortCodeSmsReceiver;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.user.VerificationService;

import java.util.HashMap;

import listener.ShortCodeListener;

/**
 * This screen is shown to the user when he is about to verify his email.
 * It shows a text box where the user can input the verification code or
 * wait for it to be automatically completed.
 */
public class CheckEmailCodeVerificationFragment extends BaseFragment {

    /**
     * Each tag is the class's simple name plus a suffix, and showDialog, dismissDialog and
     * onCreateDialog all look a dialog up by this same string.
     */
    public static final String TAG_DIALOG_PROGRESS = CheckEmailCodeVerificationFragment.class.getSimpleName() + "TAG_DIALOG_PROGRESS";
    public static String TAG = "CheckEmailCodeVerificationFragment";

    /**
     * IDs related to the corresponding Dialog
     */
    private static final int ID_DIALOG_PROGRESS = 1;
    /**
     * These IDs are passed to the dialog factory in onCreateDialog and come back as the id
     * argument of the click callbacks, which is how onPositiveOrNeutralClicked tells the dialogs
     * apart.
     */
    private static final int ID_DIALOG_ERROR_EMAIL_CONFLICT = 2;
    private static final int ID_DIALOG_ERROR_GENERAL = 3;
    private static final int ID_DIALOG_WRONG_CODE = 4;
    private static final int ID_DIALOG_REMOVE_EMAIL = 5;

    private static final String TAG_DIALOG_ERROR_EMAIL_CONFLICT = CheckEmailCodeVerificationFragment.class.getSimpleName() + "TAG_DIALOG_ERROR_EMAIL_CONFLICT";
    private static final String TAG_DIALOG_ERROR_GENERAL = CheckEmailCodeVerificationFragment.class.getSimpleName() + "TAG_DIALOG_ERROR_GENERAL";
    private static final String TAG_DIALOG_WRONG_CODE = CheckEmailCodeVerificationFragment.class.getSimpleName() + "TAG_DIALOG_WRONG_CODE";
    /**
     * Every lookup goes through this constant, so its text only needs to stay distinct from the
     * other tags.
     */
    private static final String TAG_DIALOG_REMOVE_EMAIL = CheckEmailCodeVerificationFragment.class.getSimpleName() + "TAG_DIALOG_REMOVE_NUMBER";
    /**
     * EditText controls responsible for holding the input numbers.
     */
    private FontableEditText firstCodeEditText;
    private FontableEditText secondCodeEditText;
    private FontableEditText thirdCodeEditText;
    private FontableEditText fourthCodeEditText;
    private TextView headerTextView;
    private Button resendEmailVerificationButton;
    /**
     * Created in onCreate around shortCodeListener and unregistered in onDestroy when non-null.
     */
    private ShortCodeSmsReceiver shortCodeReceiver;
    private Button deleteVerificationButton;
    /**
     * With retries starting at 0, requestResendCode sends on the first two clicks (retries 0, then
     * 1) and ignores every later click for the life of this fragment instance.
     */
    public static final int MAX_RETRIES = 2;

    /**
     * Number of retries that the user performed to request the verification code
     */
    private int retries = 0;

    /**
     * True in case that the code got scraped automatically
     */
    private boolean isAutomaticScrape = false;

    /**
     * Email to be verified
     */
    private String emailValue;

    /**
     * Class responsible for receiving the verification responses and forwarding it to the user.
     */
    private final VerificationHandler baseResponseHandler = new VerificationHandler() {

        // Receives the kind of request that succeeded. VERIFY_CODE records an analytics event,
        // shows a toast and opens a prompt whose message formats emailValue into a string
        // resource. REQUEST_CODE only shows a toast, and DELETE_CODE shows a toast and finishes
        // the activity at once. Any other value does nothing.
        @Override
        public final void onVerificationRequest(VerificationService.VerificationRequest verificationRequest) {
            if (verificationRequest == VerificationService.VerificationRequest.VERIFY_CODE) {
                HashMap<String, String> data = new HashMap<>();
                data.put("screenname", "CheckEmailCodeVerificationFragment");
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("verifyEmailCodeSuccess", data);
                Toast.makeText(getActivity(), R.string.profile_email_added, Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(CheckEmailCodeVerificationFragment.this.getResources().getString(R.string.find_more_friends));
                String message = String.format(CheckEmailCodeVerificationFragment.this.getResources().getString(R.string.verify_success_prompt), emailValue);
                builder.setMessage(message);
                // The activity is finished only from this button, so the success prompt stays up
                // until the user acknowledges it.
                builder.setPositiveButton(CheckEmailCodeVerificationFragment.this.getResources().getString(R.string.btn_ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    getActivity().finish();
                });
                builder.show();
            } else if (verificationRequest == VerificationService.VerificationRequest.REQUEST_CODE) {
                Toast.makeText(getActivity(), R.string.profile_email_verification_sent, Toast.LENGTH_SHORT).show();
            } else if (verificationRequest == VerificationService.VerificationRequest.DELETE_CODE) {
                Toast.makeText(getActivity(), R.string.profile_email_removed, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        // Only VerificationErrorRequest values are handled, and any other object is ignored with
        // no dialog or analytics. Each case shows its own tagged dialog and records the same event
        // name with a different note, so the note is what tells the three outcomes apart in
        // analytics.
        @Override
        public final void onError(Object object) {
            HashMap<String, String> data = new HashMap<>();
            data.put("screenname", "CheckEmailCodeVerificationFragment");
            if (object instanceof VerificationService.VerificationErrorRequest) {
                VerificationService.VerificationErrorRequest verificationRequest = (VerificationService.VerificationErrorRequest) object;
                switch (verificationRequest) {
                    case CONFLICT:
                        showDialog(TAG_DIALOG_ERROR_EMAIL_CONFLICT);
                        data.put("note", "409");
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                .trackEvent("manualVerifyEmailCode", data);
                        return;
                    case WRONG_CODE:
                        showDialog(TAG_DIALOG_WRONG_CODE);
                        data.put("note", "400");
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                .trackEvent("manualVerifyEmailCode", data);
                        break;
                    // Every error value other than CONFLICT and WRONG_CODE lands here and gets the
                    // general error dialog.
                    default:
                        showDialog(TAG_DIALOG_ERROR_GENERAL);
                        data.put("note", "500");
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                                .trackEvent("manualVerifyEmailCode", data);
                        break;
                }
            }
        }

        // The progress dialog shown here is dismissed in onRequestFinished, and also at the start
        // of onPositiveOrNeutralClicked.
        @Override
        public final void onRequestStarted() {
            showDialog(TAG_DIALOG_PROGRESS);
        }

        @Override
        public final void onRequestFinished() {
            // A Handler built with no arguments binds to the calling thread's looper, so the
            // dismissal runs on a later pass of that loop rather than inside this callback.
            Handler handler = new Handler();
            handler.post(() -> dismissDialog(TAG_DIALOG_PROGRESS));
        }

        // Shows the same toast as a REQUEST_CODE success. The received string itself is not used.
        @Override
        public final void onStringReceived(String value) {
            Toast.makeText(getActivity(), R.string.profile_email_verification_sent, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     *   Listener for changes related to the EditTexts.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        // All four fields share this watcher, so each branch decides by which field holds focus
        // and by the length of the text that changed, not by which field fired. Length 1 moves
        // focus forward and length 0 moves it back. Any other length matches no branch and changes
        // nothing.
        @Override
        public void afterTextChanged(Editable editable) {

            if (firstCodeEditText.hasFocus() && editable.toString().length() == 1) {
                secondCodeEditText.requestFocus();
            } else if (secondCodeEditText.hasFocus() && editable.toString().length() == 1) {
                thirdCodeEditText.requestFocus();
            } else if (thirdCodeEditText.hasFocus() && editable.toString().length() == 1) {
                fourthCodeEditText.requestFocus();
            } else if (fourthCodeEditText.hasFocus() && editable.toString().length() == 1) {
                // isAutomaticScrape is set by shortCodeListener and never cleared, so after one
                // SMS fill this instance no longer records the manual-entry event.
                if (!isAutomaticScrape) {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("screenname", "CheckEmailCodeVerificationFragment");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("manualVerifyEmailCode", data);
                }
                // Example: fields holding 4, 7, 1 and 9 join to "4719". An empty field adds
                // nothing, so the joined code is shorter than four characters if an earlier field
                // is empty when the fourth gets its character.
                String verificationCode = firstCodeEditText.getText().toString() +
                        secondCodeEditText.getText().toString() +
                        thirdCodeEditText.getText().toString() +
                        fourthCodeEditText.getText().toString();

                // The task is handed to the manager's executor instead of running inline. Its
                // outcome reaches baseResponseHandler through the listener added in onCreate.
                VerificationManager verificationManager = (VerificationManager) gartaBexAPI.getVerificationService();
                verificationManager.executor.execute(new VerifyCodeTask(verificationManager, emailValue, verificationCode));

            } else if (secondCodeEditText.hasFocus() && editable.toString().length() == 0) {
                firstCodeEditText.requestFocus();
            } else if (thirdCodeEditText.hasFocus() && editable.toString().length() == 0) {
                secondCodeEditText.requestFocus();
            } else if (fourthCodeEditText.hasFocus() && editable.toString().length() == 0) {
                thirdCodeEditText.requestFocus();

            }

        }

    };

    /**
     * Called by the SMS receiver with the code it found. Each character goes into the field
     * matching its position. Characters past the fourth are skipped because the switch has no case
     * for them, and a shorter code leaves the later fields unchanged.
     */
    public ShortCodeListener shortCodeListener = new ShortCodeListener() {
        @Override
        public void onShortCodeReceived(String shortCode) {

            // Set before any setText, because each setText fires the shared watcher, which then
            // treats the fill as automatic and skips the manual-entry event.
            isAutomaticScrape = true;

            // Trace, assuming the first field has focus when the SMS arrives: filling it makes the
            // watcher move focus to the second field, filling that moves focus to the third, and
            // so on. Writing the fourth character then finds the fourth field focused and submits
            // the code. The submit depends on focus, not on which field was filled.
            int pos = 0;
            for (char c : shortCode.toCharArray()) {
                switch (pos) {
                    case 0:
                        firstCodeEditText.setText(String.valueOf(c));
                        break;
                    case 1:
                        secondCodeEditText.setText(String.valueOf(c));
                        break;
                    case 2:
                        thirdCodeEditText.setText(String.valueOf(c));
                        break;
                    case 3:
                        fourthCodeEditText.setText(String.valueOf(c));
                        break;
                }
                pos++;
            }
            // Recorded after all the fields are written, so this event follows any verification
            // task the fills already started.
            HashMap<String, String> data = new HashMap<>();
            data.put("screenname", "CheckEmailCodeVerificationFragment");
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("verifyEmailScrapeCode", data);
        }
    };

    /**
     * This method binds the required UI elements.
     *
     * @param view View container for the UI elements.
     */
    private void bindUiElements(View view) {
        // Must run before setUpListener and setHeaderText, which dereference these fields. The
        // casts need the layout to declare these IDs with these view types.
        firstCodeEditText = (FontableEditText) view.findViewById(R.id.first_code_editText);
        secondCodeEditText = (FontableEditText) view.findViewById(R.id.second_code_editText);
        thirdCodeEditText = (FontableEditText) view.findViewById(R.id.third_code_editText);
        fourthCodeEditText = (FontableEditText) view.findViewById(R.id.fourth_code_editText);
        headerTextView = (TextView) view.findViewById(R.id.header_textView);
        resendEmailVerificationButton = (Button) view.findViewById(R.id.resend_email_code);
        deleteVerificationButton = (Button) view.findViewById(R.id.remove_email);
    }

    /**
     * This method navigates the user one step up.
     *
     * @param view Current visible view
     */
    private void navigateUp(View view) {
        // NavUtils finds the parent activity declared for the host activity in the manifest and
        // navigates up to it.
        Intent backIntent = NavUtils.getParentActivityIntent(getActivity());
        NavUtils.navigateUpTo(getActivity(), backIntent);
        doBackTransition(getActivity());
    }

    /**
     * Handles key events for the fourth code field.
     *
     * @param keyEvent User key event
     * @return Always false, so the event keeps propagating.
     */
    private boolean onFourthCodeKey(KeyEvent keyEvent) {

        // A delete key on an already empty fourth field clears the third field and moves focus
        // there, so one press removes the previous digit. Clearing the third field also fires the
        // shared watcher while the fourth field still has focus, and its empty-text branch focuses
        // the third field as well. Returning false leaves the event to normal handling.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL
                && fourthCodeEditText.getText().length() == 0) {
            thirdCodeEditText.setText("");
            thirdCodeEditText.requestFocus();
        }

        return false;
    }

    /**
     * Handles key events for the third code field.
     *
     * @param keyEvent User key event
     * @return Always false, so the event keeps propagating.
     */
    private boolean onThirdCodeKey(KeyEvent keyEvent) {

        // The same rule one step earlier: delete on an empty third field clears the second field
        // and focuses it.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL
                && thirdCodeEditText.getText().length() == 0) {
            secondCodeEditText.setText("");
            secondCodeEditText.requestFocus();
        }

        return false;
    }

    /**
     * Handles key events for the second code field.
     *
     * @param keyEvent User key event
     * @return Always false, so the event keeps propagating.
     */
    private boolean onSecondCodeKey(KeyEvent keyEvent) {

        // Delete on an empty second field clears the first field and focuses it. The first field
        // has no key handler, since nothing precedes it.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL
                && secondCodeEditText.getText().length() == 0) {
            firstCodeEditText.setText("");
            firstCodeEditText.requestFocus();
        }

        return false;
    }

    /**
     * This method is responsible for requesting the verification code to the back end. The requests
     * are related to a max amount of retries by the user.
     *
     * @param view Current view
     */
    private void requestResendCode(View view) {

        // Once the cap is reached, a click is dropped with no feedback. retries is incremented
        // only after sendVerification returns, so a call that throws is not counted.
        if (retries < MAX_RETRIES) {
            ((VerificationManager) gartaBexAPI.getVerificationService()).sendVerification(emailValue, VerificationService.VerificationType.EMAIL, true);
            retries++;
        }

    }

    /**
     * This method creates a new instance of this Fragment.
     *
     * @param emailAddress Email to be verified.
     * @return New email verification fragment.
     */
    public static Fragment newInstance(String emailAddress, boolean allowRemoval) {
        // The email and the removal flag travel in the arguments Bundle and are read in
        // onCreateView, which treats a missing removal flag as true.
        Fragment fragment = new CheckEmailCodeVerificationFragment();
        Bundle args = new Bundle();
        args.putString("com.gartabex.android.AUTHENTICATION", emailAddress);
        args.putBoolean("com.gartabex.android.AUTHENTICATION_BUNDLE_ALLOW_REMOVAL", allowRemoval);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the Action bar button and title.
     */
    private void setActionBar() {
        setHasOptionsMenu(false);
        // The host is cast to both AppCompatActivity and BaseActivity, so it must be an activity
        // type that extends both.
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // Enables up button
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        ActionBar actionBar = activity.getSupportActionBar();
        LayoutInflater inflator = LayoutInflater.from(activity);
        // Inflated with no parent because setCustomView below attaches it and supplies its layout
        // params.
        View customTitle = inflator.inflate(R.layout.actionbar_custom_single_line, null);

        actionBar.setCustomView(customTitle, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT));

        TextView textView = (TextView) customTitle.findViewById(R.id.actionbar_title);
        textView.setText(R.string.check_email_verification_title);

        // The custom view is shown and the default title hidden, so the inflated title replaces
        // it, and tapping it navigates up.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        textView.setOnClickListener(this::navigateUp);
    }

    /**
     * Sets up the text watchers and click listeners for the controls.
     */
    private void setUpListener() {
        // One watcher instance serves all four fields, which is why it tells them apart by focus.
        firstCodeEditText.addTextChangedListener(textWatcher);
        secondCodeEditText.addTextChangedListener(textWatcher);
        thirdCodeEditText.addTextChangedListener(textWatcher);
        fourthCodeEditText.addTextChangedListener(textWatcher);

        // The first field gets no key handler, because there is no earlier field to step back to.
        secondCodeEditText.setOnKeyDispatched(this::onSecondCodeKey);
        thirdCodeEditText.setOnKeyDispatched(this::onThirdCodeKey);
        fourthCodeEditText.setOnKeyDispatched(this::onFourthCodeKey);
        resendEmailVerificationButton.setOnClickListener(this::requestResendCode);
        deleteVerificationButton.setOnClickListener(this::showRemoveEmailDialog);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registered on the activity, so onDestroy must unregister it through the same activity.
        // The handler is added to the verification manager here and removed in onDestroy, so
        // responses reach this fragment only between those two calls.
        shortCodeReceiver = new ShortCodeSmsReceiver(shortCodeListener);

        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.setPriority(1337);

        getActivity().registerReceiver(shortCodeReceiver, filter);
        ((VerificationManager) gartaBexAPI.getVerificationService()).addListener(baseResponseHandler);


    }

    @Override
    public DialogFragment onCreateDialog(String tag) {
        // Maps each tag to its dialog, and any unknown tag falls through to the base class. The
        // progress dialog gets a null message.
        DialogFragment fragment = null;
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            fragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
        } else if (TAG_DIALOG_ERROR_EMAIL_CONFLICT.equals(tag)) {
            fragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_EMAIL_CONFLICT, getString(R.string.error_email_conflict), getString(R.string.error_title), getString(R.string.btn_ok));
        } else if (TAG_DIALOG_ERROR_GENERAL.equals(tag)) {
            fragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_GENERAL, getString(R.string.error_message_general), getString(R.string.error_title), getString(R.string.btn_ok));
        } else if (TAG_DIALOG_REMOVE_EMAIL.equals(tag)) {
            // The removal message formats the app name string into its resource text.
            fragment = GartaBexCustomDialogFragment.newInstance(
                    ID_DIALOG_REMOVE_EMAIL, getString(R.string.remove_email_message, getString(R.string.app_name)),
                    getString(R.string.remove_number_title), getString(R.string.remove_cancel), getString(R.string.remove_number_confirm));
        } else if (TAG_DIALOG_WRONG_CODE.equals(tag)) {
            fragment = GartaBexCustomDialogFragment.newInstance(ID_DIALOG_WRONG_CODE, getString(R.string.error_wrong_code), getString(R.string.error_wrong_code_title), getString(R.string.btn_ok));
        } else {
            fragment = super.onCreateDialog(tag);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_email_code_verifications, container, false);

        // Read before setHeaderText, which formats this value into the header. getArguments is
        // dereferenced directly, so the fragment must be built through newInstance or given the
        // same arguments.
        emailValue = getArguments().getString(
                "com.gartabex.android.AUTHENTICATION");

        setActionBar();
        bindUiElements(view);
        setUpListener();
        setHeaderText();
        // The default is true, so the delete button stays visible unless the caller passed false.
        if (!getArguments().getBoolean("com.gartabex.android.AUTHENTICATION_BUNDLE_ALLOW_REMOVAL", true)) {
            deleteVerificationButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Undoes both registrations made in onCreate, the SMS receiver and the verification
        // listener.
        if (shortCodeReceiver != null) {
            getActivity().unregisterReceiver(shortCodeReceiver);
        }
        ((VerificationManager) gartaBexAPI.getVerificationService()).removeListener(baseResponseHandler);
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment dialog, int id) {
        // Dismisses the clicked dialog by its own tag before the base class handles the event. For
        // the removal prompt this cancels without deleting anything.
        dismissDialog(dialog.getTag());
        super.onNegativeClicked(dialog, id);
    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment dialog, int id) {

        // Consume all the events that trigger dialogs and don't require additional processing.
        dismissDialog(TAG_DIALOG_PROGRESS);

        // The wrong-code, general-error and conflict dialogs return without calling super, and the
        // conflict dialog also closes the activity. Confirming removal sends deleteVerification,
        // whose DELETE_CODE response finishes the activity, and then falls through to super. Any
        // other id goes straight to super.
        switch (id) {
            case ID_DIALOG_WRONG_CODE:
                dismissDialog(TAG_DIALOG_WRONG_CODE);
                return;
            case ID_DIALOG_ERROR_GENERAL:
                dismissDialog(TAG_DIALOG_ERROR_GENERAL);
                return;
            case ID_DIALOG_ERROR_EMAIL_CONFLICT:
                dismissDialog(TAG_DIALOG_ERROR_EMAIL_CONFLICT);
                getActivity().finish();
                return;
            case ID_DIALOG_REMOVE_EMAIL:
                ((VerificationManager) gartaBexAPI.getVerificationService()).deleteVerification(emailValue);
                dismissDialog(TAG_DIALOG_REMOVE_EMAIL);
                break;
        }

        super.onPositiveOrNeutralClicked(dialog, id);
    }

    /**
     * Renders the header text that contains the email to be verified.
     */
    private void setHeaderText() {
        // The email is inserted with String.format before Html.fromHtml parses the result, so any
        // markup in the resource applies around the address.
        headerTextView.setText(Html.fromHtml(String.format(getString(R.string.access_code_sent), emailValue)));
    }

    /**
     * It shows a dialog to request for email removal confirmation.
     */
    private void showRemoveEmailDialog(View view) {
        // Only opens the confirmation prompt. The deletion happens when the user confirms, in
        // onPositiveOrNeutralClicked.
        showDialog(TAG_DIALOG_REMOVE_EMAIL);
    }

}
