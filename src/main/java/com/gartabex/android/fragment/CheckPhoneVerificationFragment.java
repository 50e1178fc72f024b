/*
 * Confirms a phone number by collecting a four-digit code in four single-character fields and
 * submitting it for the address passed in through the fragment arguments. A shared text watcher
 * and per-field key listeners move focus between the fields, and when the fourth field gets its
 * character the digits are joined and a ConfirmVerificationTask is queued on the verification
 * manager's executor. In onCreate an SMS receiver is registered, and its listener can fill the
 * fields automatically; the response handler is also added to the verification manager there. Both
 * are removed again in onDestroy. The handler turns results into toasts, error dialogs or a
 * success dialog that finishes the activity with a VERIFIED result. onCreateView must read the
 * address before the header, buttons and listeners use it.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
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

import app.account.ConfirmVerificationTask;
import app.account.VerificationManager;
import app.dispatch.VerificationHandler;
import listener.ShortCodeListener;
import app.messaging2.EmergencyNumbers;
import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.receiver.ShortCodeSmsReceiver;
import com.gartabex.android.view.FontableEditText;
import com.gartabex.user.VerificationService;
import com.gartabex.util.PhoneNumberHelper;

import java.util.HashMap;

public class CheckPhoneVerificationFragment extends BaseFragment {

    /* Constants */

    public static final String TAG_DIALOG_PROGRESS = "CheckPhoneVerificationFragmentTAG_DIALOG_PROGRESS";
    /**
     * Each tag is built from the class name and is mapped in onCreateDialog to a dialog that
     * carries the matching ID_ constant below.
     */
    private static final String TAG_DIALOG_ERROR_PHONE_CONFLICT = CheckPhoneVerificationFragment.class.getName() + "TAG_DIALOG_ERROR_PHONE_CONFLICT";
    private static final String TAG_DIALOG_ERROR_GENERAL = CheckPhoneVerificationFragment.class.getName() + "TAG_DIALOG_ERROR_GENERAL";
    private static final String TAG_DIALOG_WRONG_CODE = CheckPhoneVerificationFragment.class.getName() + "TAG_DIALOG_WRONG_CODE";
    private static final String TAG_DIALOG_REMOVE_NUMBER = CheckPhoneVerificationFragment.class.getName() + "TAG_DIALOG_REMOVE_NUMBER";

    /**
     * These IDs are given to the dialogs at creation and come back as the id argument of
     * onPositiveOrNeutralClicked and onNegativeClicked, which switch on them.
     */
    public static final int ID_DIALOG_PROGRESS = 1;
    private static final int ID_DIALOG_ERROR_PHONE_CONFLICT = 2;
    private static final int ID_DIALOG_ERROR_GENERAL = 3;
    private static final int ID_DIALOG_WRONG_CODE = 4;
    private static final int ID_DIALOG_REMOVE_NUMBER = 5;

    /**
     * Caps how many times the resend button sends: with 2, the first and second clicks send, and
     * the third and later clicks do nothing for this fragment instance.
     */
    public static final int MAX_RETRIES = 2;

    /* Members */
    private FontableEditText firstCodeEditText;
    /**
     * Along with the first field, each of these holds one digit of the code; focus moves through
     * them in order, and a character in the fourth triggers submission.
     */
    private FontableEditText secondCodeEditText;
    private FontableEditText thirdCodeEditText;
    private FontableEditText fourthCodeEditText;
    private TextView headerTextView;
    private Button resendPhoneVerificationButton;
    private Button deleteVerificationButton;
    /**
     * Counts only resend clicks that actually sent a request, because it is incremented inside the
     * MAX_RETRIES check.
     */
    private int retries = 0;
    /**
     * Read from the arguments in onCreateView and then used for the header, confirmation, resend,
     * delete and the success message.
     */
    private String addressValue;
    /**
     * Registered in onCreate and unregistered in onDestroy when non-null.
     */
    private ShortCodeSmsReceiver shortCodeReceiver;
    /**
     * Set to true when a code arrives by SMS and never set back within this class, so the
     * manual-entry analytics event is skipped from then on.
     */
    private boolean isAutomaticScrape = false;

    public static String TAG = "CheckPhoneVerificationFragment";

    /**
     * Receives the verification manager's callbacks between addListener in onCreate and
     * removeListener in onDestroy.
     */
    private final VerificationHandler baseResponseHandler = new VerificationHandler() {

        @Override
        public void onVerificationRequest(VerificationService.VerificationRequest request) {
            // A successful code check logs an event, shows a toast, then shows a dialog whose OK
            // button ends the screen.
            if (request == VerificationService.VerificationRequest.VERIFY_CODE) {
                final HashMap<String, String> eventMap = new HashMap<>(java.util.Collections.singletonMap("screenname", "CheckPhoneVerificationFragment"));
                ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                        .trackEvent("verifyPhoneCodeSuccess", eventMap);
                Toast.makeText(getActivity(), R.string.profile_number_added, Toast.LENGTH_SHORT).show();
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                dialog.setTitle(getResources().getString(R.string.find_more_friends));
                String verificationSuccessPrompt = getResources().getString(R.string.verify_success_prompt);

                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                // Starts from the raw address, so an emergency number is shown exactly as entered
                // and only other numbers are parsed and reformatted.
                String verifiedNumberFormatted = addressValue;

                // Only format the phone number if it is not an emergency number.
                if (!EmergencyNumbers.INSTANCE.isEmergencyNumber(addressValue)) {
                    verifiedNumberFormatted = PhoneNumberHelper.formatNumber(phoneNumberUtil,
                            PhoneNumberHelper.parseNumber(phoneNumberUtil, addressValue));
                }

                // The verify_success_prompt resource is used as a format string, and the formatted
                // number fills its placeholder.
                dialog.setMessage(String.format(verificationSuccessPrompt, verifiedNumberFormatted));

                dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        // The caller receives RESULT_OK with VERIFIED set to true, but only when
                        // OK is tapped, because finish runs inside this click handler.
                        data.putExtra("VERIFIED", true);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();

                    }
                });
                dialog.show();

            } else if (request == VerificationService.VerificationRequest.REQUEST_CODE) {
                Toast.makeText(getActivity(), R.string.profile_number_verification_sent, Toast.LENGTH_SHORT).show();
            } else if (request == VerificationService.VerificationRequest.DELETE_CODE) {
                Toast.makeText(getActivity(), R.string.profile_number_removed, Toast.LENGTH_SHORT).show();
                // After a successful delete the activity finishes without a result being set here.
                getActivity().finish();
            }
        }

        @Override
        public void onError(Object object) {
            final HashMap<String, String> eventMap = new HashMap<>(java.util.Collections.singletonMap("screenname", "CheckPhoneVerificationFragment"));
            // Error objects that are not a VerificationErrorRequest are ignored: no dialog is
            // shown and no event is logged.
            if (object instanceof VerificationService.VerificationErrorRequest) {
                VerificationService.VerificationErrorRequest errorRequest = (VerificationService.VerificationErrorRequest) object;
                if (VerificationService.VerificationErrorRequest.WRONG_CODE == errorRequest) {
                    showDialog(TAG_DIALOG_WRONG_CODE);
                    // Each branch logs manualVerifyPhoneCode with a note: "400" for a wrong code,
                    // "409" for a conflict and "500" for any other error value. This happens even
                    // when the code was filled in from an SMS.
                    eventMap.put("note", "400");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("manualVerifyPhoneCode", eventMap);
                } else if (VerificationService.VerificationErrorRequest.CONFLICT == errorRequest) {
                    showDialog(TAG_DIALOG_ERROR_PHONE_CONFLICT);
                    eventMap.put("note", "409");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("manualVerifyPhoneCode", eventMap);
                } else {
                    showDialog(TAG_DIALOG_ERROR_GENERAL);
                    eventMap.put("note", "500");
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("manualVerifyPhoneCode", eventMap);
                }
            }
        }

        @Override
        public void onRequestStarted() {
            showDialog(TAG_DIALOG_PROGRESS);
        }

        @Override
        public void onRequestFinished() {
            // Posts the dismissal to the calling thread's looper queue, so the progress dialog
            // closes after the current callback returns rather than during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(TAG_DIALOG_PROGRESS);
                }
            });
        }

        @Override
        public void onStringReceived(String message) {
            // Shows the same toast as a REQUEST_CODE result.
            Toast.makeText(getActivity(), R.string.profile_number_verification_sent, Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * One watcher is attached to all four fields. Since afterTextChanged receives only the
     * Editable, it works out which field changed by checking which field has focus.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Forward step: a focused field that now holds exactly one character passes focus on.
            // For example, typing "7" in the first field gives length 1, so focus moves to the
            // second.
            if (firstCodeEditText.hasFocus() && s.toString().length() == 1) {
                secondCodeEditText.requestFocus();
            } else if (secondCodeEditText.hasFocus() && s.toString().length() == 1) {
                thirdCodeEditText.requestFocus();
            } else if (thirdCodeEditText.hasFocus() && s.toString().length() == 1) {
                fourthCodeEditText.requestFocus();

            } else if (fourthCodeEditText.hasFocus() && s.toString().length() == 1) {
                // Only manual entry is logged here; a scraped code is logged as
                // verifyPhoneScrapeCode in shortCodeListener.
                if (!isAutomaticScrape) {
                    final HashMap<String, String> eventMap = new HashMap<>(java.util.Collections.singletonMap("screenname", "CheckPhoneVerificationFragment"));
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                            .trackEvent("manualVerifyPhoneCode", eventMap);
                }

                // Joins the fields in order; for example, "1", "2", "3" and "4" become "1234". If
                // an earlier field is empty, the code is shorter than four characters.
                String codeString = firstCodeEditText.getText().toString() +
                        secondCodeEditText.getText().toString() +
                        thirdCodeEditText.getText().toString() +
                        fourthCodeEditText.getText().toString();

                VerificationManager verificationManager = (VerificationManager) gartaBexAPI.getVerificationService();
                // Queues the confirmation on the manager's executor instead of running it here.
                verificationManager.executor.execute(new ConfirmVerificationTask(verificationManager, addressValue, codeString));

            } else if (secondCodeEditText.hasFocus() && s.toString().length() == 0) {
                firstCodeEditText.requestFocus();
            } else if (thirdCodeEditText.hasFocus() && s.toString().length() == 0) {
                secondCodeEditText.requestFocus();
            } else if (fourthCodeEditText.hasFocus() && s.toString().length() == 0) {
                thirdCodeEditText.requestFocus();
            }
        }
    };

    /**
     * Stores the address under the argument key that onCreateView reads back.
     */
    public static Fragment newInstance(String addressValue) {

        Fragment f = new CheckPhoneVerificationFragment();

        Bundle b = new Bundle();
        b.putString("com.gartabex.android.AUTHENTICATION", addressValue);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intentFilter.setPriority(1337);
        shortCodeReceiver = new ShortCodeSmsReceiver(shortCodeListener);
        // The receiver's listener writes into the code fields, which are only bound later in
        // onCreateView.
        getActivity().registerReceiver(shortCodeReceiver, intentFilter);
        ((VerificationManager) gartaBexAPI.getVerificationService()).addListener(baseResponseHandler);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_phone_verifications, container, false);
        addressValue = getArguments().getString("com.gartabex.android.AUTHENTICATION");

        setActionBar();
        bindUiElements(rootView);
        setUpListener();
        setHeaderText();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and removes the handler so that neither reacts after the
        // fragment is destroyed.
        super.onDestroy();
        if (shortCodeReceiver != null) {
            getActivity().unregisterReceiver(shortCodeReceiver);
        }

        ((VerificationManager) gartaBexAPI.getVerificationService()).removeListener(baseResponseHandler);
    }

    /**
     * This must run before setUpListener and setHeaderText, because both use these fields.
     */
    private void bindUiElements(View view) {
        firstCodeEditText = (FontableEditText) view.findViewById(R.id.first_code_editText);
        secondCodeEditText = (FontableEditText) view.findViewById(R.id.second_code_editText);
        thirdCodeEditText = (FontableEditText) view.findViewById(R.id.third_code_editText);
        fourthCodeEditText = (FontableEditText) view.findViewById(R.id.fourth_code_editText);

        headerTextView = (TextView) view.findViewById(R.id.header_textView);

        resendPhoneVerificationButton = (Button) view.findViewById(R.id.resend_phone);
        deleteVerificationButton = (Button) view.findViewById(R.id.remove_phone);

    }

    @Override
    public void onPositiveOrNeutralClicked(GartaBexCustomDialogFragment fragment, int id) {
        // Error dialogs are dismissed and return without calling super. Confirming removal
        // requests the delete, dismisses the dialog and then falls through to super, as any other
        // id does.
        switch (id) {
            case ID_DIALOG_ERROR_PHONE_CONFLICT:
                dismissDialog(TAG_DIALOG_ERROR_PHONE_CONFLICT);
                return;

            case ID_DIALOG_ERROR_GENERAL:
                dismissDialog(TAG_DIALOG_ERROR_GENERAL);
                return;

            case ID_DIALOG_WRONG_CODE:
                dismissDialog(TAG_DIALOG_WRONG_CODE);
                return;

            case ID_DIALOG_REMOVE_NUMBER:
                ((VerificationManager) gartaBexAPI.getVerificationService()).deleteVerification(addressValue);
                dismissDialog(TAG_DIALOG_REMOVE_NUMBER);
                break;
        }
        super.onPositiveOrNeutralClicked(fragment, id);
    }

    @Override
    public void onNegativeClicked(GartaBexCustomDialogFragment fragment, int id) {
        // Declining the remove dialog only dismisses it, so no delete is requested.
        switch (id) {

            case ID_DIALOG_REMOVE_NUMBER:
                dismissDialog(TAG_DIALOG_REMOVE_NUMBER);
                return;
        }
        super.onNegativeClicked(fragment, id);
    }

    @Override
    public DialogFragment onCreateDialog(String tag) {

        // Each known tag builds a dialog with its matching ID. Any other tag is passed to the
        // superclass.
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
        }

        if (TAG_DIALOG_ERROR_PHONE_CONFLICT.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_PHONE_CONFLICT,
                    getString(R.string.error_pstn_conflict),
                    getString(R.string.error_title),
                    getString(R.string.btn_ok));
        }

        if (TAG_DIALOG_ERROR_GENERAL.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_GENERAL,
                    getString(R.string.error_message_general),
                    getString(R.string.error_title),
                    getString(R.string.btn_ok));
        }

        if (TAG_DIALOG_WRONG_CODE.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_WRONG_CODE,
                    getString(R.string.error_wrong_code),
                    getString(R.string.error_wrong_code_title),
                    getString(R.string.btn_ok));
        }

        if (TAG_DIALOG_REMOVE_NUMBER.equals(tag)) {
            // Unlike the single-button error dialogs, this one receives two button labels, cancel
            // and confirm, which lead to the negative and positive callbacks.
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_REMOVE_NUMBER,
                    getString(R.string.remove_number_message),
                    getString(R.string.remove_number_title),
                    getString(R.string.remove_cancel),
                    getString(R.string.remove_number_confirm));
        }

        return super.onCreateDialog(tag);
    }

    private void setActionBar() {
        // Replaces the action bar title with a custom single-line view, and tapping that title
        // navigates up to the parent activity.
        setHasOptionsMenu(false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        ActionBar actionBar = activity.getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View actionBarView = inflater.inflate(R.layout.actionbar_custom_single_line, null);

        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

        TextView textView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        textView.setText(R.string.check_phone_verification_title);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Gets the parent intent through NavUtils, navigates up to it, and then applies
                // the back transition.
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                doBackTransition(getActivity());
            }
        });

    }

    private void setUpListener() {
        firstCodeEditText.addTextChangedListener(textWatcher);
        secondCodeEditText.addTextChangedListener(textWatcher);
        thirdCodeEditText.addTextChangedListener(textWatcher);
        fourthCodeEditText.addTextChangedListener(textWatcher);

        // When delete is pressed on an already empty field, the previous field is cleared and
        // focused. Returning false leaves the key event unconsumed.
        secondCodeEditText.setOnKeyDispatched(new FontableEditText.KeyEventListener() {
            @Override
            public boolean onKeyEvent(KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (secondCodeEditText.getText().length() == 0) {
                        firstCodeEditText.setText("");
                        firstCodeEditText.requestFocus();
                    }
                }
                return false;
            }
        });

        thirdCodeEditText.setOnKeyDispatched(new FontableEditText.KeyEventListener() {
            @Override
            public boolean onKeyEvent(KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (thirdCodeEditText.getText().length() == 0) {
                        secondCodeEditText.setText("");
                        secondCodeEditText.requestFocus();
                    }
                }
                return false;
            }
        });

        fourthCodeEditText.setOnKeyDispatched(new FontableEditText.KeyEventListener() {
            @Override
            public boolean onKeyEvent(KeyEvent event) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    if (fourthCodeEditText.getText().length() == 0) {
                        thirdCodeEditText.setText("");
                        thirdCodeEditText.requestFocus();
                    }
                }
                return false;
            }
        });

        resendPhoneVerificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click that is still under MAX_RETRIES asks the manager to send the phone
                // verification again for the same address, then increments the counter.
                if (retries < MAX_RETRIES) {
                    ((VerificationManager) gartaBexAPI.getVerificationService()).sendVerification(addressValue, VerificationService.VerificationType.PHONE, true);
                    retries++;
                }
            }
        });

        // Removal is not requested directly; it waits for confirmation in the remove dialog.
        deleteVerificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(TAG_DIALOG_REMOVE_NUMBER);
            }
        });

    }


    /**
     * The access_code_sent resource is filled with the formatted address and passed through
     * Html.fromHtml, so markup in the resource is rendered.
     */
    private void setHeaderText() {
        String formattedNumber = PhoneNumberHelper.formatAddress(addressValue);
        headerTextView.setText(Html.fromHtml(String.format(getString(R.string.access_code_sent),
                formattedNumber)));
    }

    /**
     * This field is initialized when the object is constructed, which happens before onCreate
     * passes it to the receiver.
     */
    public ShortCodeListener shortCodeListener = new ShortCodeListener() {
        @Override
        public void onShortCodeReceived(String code) {
            // Set before any setText so that the watcher skips the manual-entry event for the
            // fourth character.
            isAutomaticScrape = true;
            // Character i goes to field i, so "5821" fills 5, 8, 2 and 1; characters after the
            // fourth are ignored. If the first field has focus, each setText fires the watcher and
            // moves focus on, so writing the fourth character submits the code.
            char[] codesToCharArray = code.toCharArray();

            int i = 0;
            for (char codeChar : codesToCharArray) {
                switch (i) {
                    case 0:
                        firstCodeEditText.setText(String.valueOf(codeChar));
                        break;
                    case 1:
                        secondCodeEditText.setText(String.valueOf(codeChar));
                        break;
                    case 2:
                        thirdCodeEditText.setText(String.valueOf(codeChar));
                        break;
                    case 3:
                        fourthCodeEditText.setText(String.valueOf(codeChar));
                        break;
                }
                i += 1;
            }

            // Logs the scrape event after the fields are filled, whatever the code's length.
            final HashMap<String, String> eventMap = new HashMap<>(java.util.Collections.singletonMap("screenname", "CheckPhoneVerificationFragment"));
            ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback)
                    .trackEvent("verifyPhoneScrapeCode", eventMap);

        }
    };

}
