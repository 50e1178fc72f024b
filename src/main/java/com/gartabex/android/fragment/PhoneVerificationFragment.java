/*
 * Lets the user pick a country and type a local phone number, then asks the verification service
 * to send a code to that number in E.164 form. onCreateView binds the views, fills the country
 * spinner from two parallel resource arrays, preselects the user's own country and wires the
 * listeners. The field selectedCountry is shared by the spinner listener, the send button and
 * checkEnableSave, and indexes both arrays. A handler added in onCreate and removed in onDestroy
 * receives the service's results. It drives the progress and error dialogs, and on success opens
 * the code-check screen with the returned token. When the fragment is built with an address, a
 * prompt offers to send the code straight to that address.
 */
package com.gartabex.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.account.VerificationManager;
import app.dispatch.VerificationHandler;
import app.session.SessionHolder;

import com.lorlavel.textplus.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.activity.CheckPhoneVerificationActivity;
import com.gartabex.android.adapter.CountryCodeAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.Tptn;
import com.gartabex.user.VerificationService;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

public class PhoneVerificationFragment extends BaseFragment {

    /**
     * Tags passed to showDialog and dismissDialog; onCreateDialog matches each tag to the dialog
     * it builds.
     */
    private static final String TAG_DIALOG_PROGRESS = "BaseAuthenticationFragmentTAG_DIALOG_PROGRESS";
    private static final String TAG_DIALOG_ERROR_PHONE_CONFLICT = EmailVerificationFragment.class.getSimpleName()
            + "TAG_DIALOG_ERROR_PHONE_CONFLICT";
    private static final String TAG_DIALOG_ERROR_GENERAL = EmailVerificationFragment.class.getSimpleName()
            + "TAG_DIALOG_ERROR_GENERAL";
    private static final String TAG_DIALOG_ERROR_ALREADY_EXISTS = EmailVerificationFragment.class.getSimpleName()
            + "TAG_DIALOG_ERROR_ALREADY_EXISTS";
    /**
     * Argument key for an optional number; onCreateView prompts to verify it only when the key
     * holds a non-null value.
     */
    private static final String VERIFICATION_ADDRESS = "VERIFICATION_ADDRESS";
    /**
     * IDs handed to GartaBexCustomDialogFragment and switched on in onPositiveOrNeutralClicked to
     * tell which dialog a button press came from.
     */
    private static final int ID_DIALOG_PROGRESS = 1;
    private static final int ID_DIALOG_ERROR_PHONE_CONFLICT = 2;
    private static final int ID_DIALOG_ERROR_GENERAL = 3;
    private static final int ID_DIALOG_ERROR_ALREADY_EXISTS = 4;


    private PhoneNumberUtil phoneNumberUtil;

    private TextView countryTextView;
    private Spinner countrySpinner;
    private EditText phoneEditText;
    private Button sendPhone;
    /**
     * Index into both countryNames and countryCodes; it stays 0, the first entry, when the user's
     * country is not in the list.
     */
    private int selectedCountry;
    /**
     * countryNames and countryCodes are parallel: entry i of each describes the same country, so
     * the adapter and every lookup rely on matching order and length.
     */
    private String[] countryNames;
    private String[] countryCodes;

    /**
     * The same region codes as countryCodes, held sorted and without duplicates.
     */
    private TreeSet<String> validCountryCodes;

    public static Fragment newInstance() {
        return new PhoneVerificationFragment();
    }

    /**
     * Stores the address under VERIFICATION_ADDRESS so that onCreateView offers to send a code to
     * it.
     */
    public static Fragment newInstance(String address) {
        Fragment fragment = new PhoneVerificationFragment();
        Bundle args = new Bundle();
        args.putString(VERIFICATION_ADDRESS, address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_phone_verification, container, false);

        // Must be set before the spinner is filled, because the item listener and checkEnableSave
        // call getCountryCodeForRegion on it.
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        bindUiElements(viewRoot);

        setActionBar();

        // Order matters: setInitialSpinner searches countryCodes, which this call loads. Its
        // setSelection then fires the item listener, which writes the country label and sets the
        // button state.
        populateCountrySpinner();
        setInitialSpinner();
        setUpListeners();


        if (getArguments() != null && getArguments().containsKey(VERIFICATION_ADDRESS) && getArguments().getString(VERIFICATION_ADDRESS) != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getResources().getString(R.string.find_more_friends));
            alertDialogBuilder.setMessage(getResources().getString(R.string.verify_phone_prompt));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String address = getArguments().getString(VERIFICATION_ADDRESS);
                    // The key is removed once read, so a later onCreateView on the same instance
                    // does not show the prompt again.
                    getArguments().remove(VERIFICATION_ADDRESS);
                    ((VerificationManager)gartaBexAPI.getVerificationService()).sendVerification(PhoneNumberHelper.toE164(address), VerificationService.VerificationType.PHONE, true);
                }
            });
            alertDialogBuilder.show();
        }

        return viewRoot;
    }

    private void bindUiElements(View viewRoot) {
        countryTextView = (TextView) viewRoot.findViewById(R.id.country);
        countrySpinner = (Spinner) viewRoot.findViewById(R.id.country_spinner);
        sendPhone = (Button) viewRoot.findViewById(R.id.send_phone);
        phoneEditText = (EditText) viewRoot.findViewById(R.id.phone_editText);
    }

    /**
     * Replaces the action bar title with a custom single-line view; the host activity must be both
     * an AppCompatActivity and a BaseActivity, or the casts fail.
     */
    private void setActionBar() {
        setHasOptionsMenu(false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);
        ActionBar actionBar = activity.getSupportActionBar();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View customActionBarView = inflater.inflate(R.layout.actionbar_custom_single_line, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(customActionBarView, lp);
        actionBar.setElevation(0);

        final TextView actionBarTitleTextView = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
        actionBarTitleTextView.setText(R.string.phone_verification_title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Tapping the title closes the host activity.
        actionBarTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }


    /**
     * Loads the country names and region codes from resources and gives them to the spinner
     * adapter in the same order.
     */
    private void populateCountrySpinner() {
        validCountryCodes = new TreeSet<>();
        countryNames = getResources().getStringArray(R.array.country_names_supported);
        countryCodes = getResources().getStringArray(R.array.country_codes_supported);

        validCountryCodes.addAll(Arrays.asList(countryCodes));

        CountryCodeAdapter adapter = new CountryCodeAdapter(getActivity().getApplicationContext(), countryCodes, countryNames);
        countrySpinner.setAdapter(adapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedCountry = position;
                // Turns the region code into its calling code through libphonenumber. For example,
                // "US" gives 1, so the label reads "+1 " followed by the country name.
                int countryCode = phoneNumberUtil.getCountryCodeForRegion(countryCodes[position]);
                countryTextView.setText("+" + countryCode + " " + countryNames[position]);

                // A new country changes the full number that the typed digits form, so the button
                // state is rechecked.
                checkEnableSave();

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Sending stays disabled until a valid number is formed. The user's alpha-2 country code is
     * compared case-insensitively, and if several entries match, the last one wins.
     */
    private void setInitialSpinner() {
        sendPhone.setEnabled(false);
        String countryIso = (StringUtils.getUserCountry(gartaBexAPI).getAlpha2());
        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].equalsIgnoreCase(countryIso)) {
                selectedCountry = i;
            }
        }
        // Selecting the item fires onItemSelected, which fills the label and calls
        // checkEnableSave.
        countrySpinner.setSelection(selectedCountry);
    }

    private void setUpListeners() {
        countryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label serves as the visible control; a click on it opens the spinner's
                // dropdown.
                countrySpinner.performClick();
            }
        });

        sendPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds "+<calling code><typed text>". For example, code 44 and text "7700900123"
                // give "+447700900123"; the typed text is appended exactly as entered.
                int countryCode = phoneNumberUtil.getCountryCodeForRegion(countryCodes[selectedCountry]);
                String newPhone = "+" + countryCode + phoneEditText.getText().toString();
                // The E.164 form is compared with the numbers already on the user's current
                // persona.
                boolean isPhoneTptn = checkForOwnTptnValidation(PhoneNumberHelper.toE164(newPhone));
                // A request is sent only for a valid number that is not one of the user's own; its
                // outcome arrives through baseResponseHandler.
                if (PhoneNumberHelper.isValidPhoneString(newPhone) && !isPhoneTptn) {
                	
                	HashMap<String, String> m = new HashMap<String, String>();
                	m.put("screenname","PhoneVerificationFragment");
                	((NPAnalyticsWrapperImpl)((SessionHolder)gartaBexAPI.getSessionHolder()).callback).trackEvent("manualAddPhoneMatchable", m);
                	
                    ((VerificationManager)gartaBexAPI.getVerificationService()).sendVerification(PhoneNumberHelper.toE164(newPhone), VerificationService.VerificationType.PHONE, false);
                    
                } else {
                    // The own-number case is checked first, because such a number can also be a
                    // valid one and would otherwise get the generic message.
                    if (isPhoneTptn) {
                        Toast.makeText(getActivity(), R.string.nptn_matchable_verification_error_message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.message_pstn_incorrect, Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit so that the button follows the current input.
                checkEnableSave();
            }
        });
    }

    /**
     * Builds the same "+code+text" string as the send button. The button's enabled state depends
     * only on validity; the own-number check runs at click time.
     */
    private void checkEnableSave() {
        int countryCode = phoneNumberUtil.getCountryCodeForRegion(countryCodes[selectedCountry]);
        String newPhone = "+" + countryCode + phoneEditText.getText().toString();
        sendPhone.setEnabled(PhoneNumberHelper.isValidPhoneString(newPhone));
    }

    /**
     * Returns true only when a user is logged in and one of the persona's non-null Tptn entries
     * has a number equal to the given one, ignoring case; a logged-out user always gets false.
     */
    private boolean checkForOwnTptnValidation(String phoneNumber) {
        if (gartaBexAPI.getUserService().isLoggedIn()) {
            for (Tptn tptn : gartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getTptns()) {
                if (tptn != null && tptn.getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public DialogFragment onCreateDialog(final String tag) {
        // Builds the dialog for each known tag; any other tag is handled by the base class.
        if (TAG_DIALOG_PROGRESS.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_PROGRESS, null, false, true);
        } else if (TAG_DIALOG_ERROR_PHONE_CONFLICT.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_PHONE_CONFLICT, getString(R.string.error_pstn_conflict), getString(R.string.error_title), getString(R.string.btn_ok));
        } else if (TAG_DIALOG_ERROR_GENERAL.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_GENERAL, getString(R.string.error_message_general), getString(R.string.error_title), getString(R.string.btn_ok));
        } else if (TAG_DIALOG_ERROR_ALREADY_EXISTS.equals(tag)) {
            return GartaBexCustomDialogFragment.newInstance(ID_DIALOG_ERROR_ALREADY_EXISTS, getString(R.string.phone_already_exist), getString(R.string.error_title), getString(R.string.btn_ok));
        } else {
            return super.onCreateDialog(tag);
        }
    }

    @Override
    public void onPositiveOrNeutralClicked(final GartaBexCustomDialogFragment dialogFragment, final int id) {
        // Any button press first clears the progress dialog, whichever dialog it came from.
        dismissDialog(TAG_DIALOG_PROGRESS);
        switch (id) {
            case ID_DIALOG_ERROR_PHONE_CONFLICT:
                dismissDialog(TAG_DIALOG_ERROR_PHONE_CONFLICT);
                // A conflict closes the whole screen, while the general and already-exists errors
                // only close the dialog and leave the user on the form.
                getActivity().finish();
                break;
            case ID_DIALOG_ERROR_GENERAL:
                dismissDialog(TAG_DIALOG_ERROR_GENERAL);
                break;
            case ID_DIALOG_ERROR_ALREADY_EXISTS:
                dismissDialog(TAG_DIALOG_ERROR_ALREADY_EXISTS);
                break;
            default:
                super.onPositiveOrNeutralClicked(dialogFragment, id);
                break;
        }
    }

    // The handler and listener that will listen to success or failure
    // verification server calls.
    final private VerificationHandler baseResponseHandler = new VerificationHandler() {
        @Override
        public void onRequestStarted() {
            showDialog(TAG_DIALOG_PROGRESS);
        }

        @Override
        public void onRequestFinished() {
            dismissDialog(TAG_DIALOG_PROGRESS);
        }

        @Override
        public void onVerificationError(VerificationService.VerificationErrorRequest error) {
            // Progress is cleared here as well as in onRequestFinished, so an error never leaves
            // it over the error dialog.
            dismissDialog(TAG_DIALOG_PROGRESS);
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("screenname", "PhoneVerificationFragment");
            switch (error) {
                case CONFLICT:
                    // The "note" property records "409" for a conflict and "500" for other errors;
                    // DATA_ALREADY_PRESENT shows its dialog without tracking an event.
                    props.put("note", "409");
                    showDialog(TAG_DIALOG_ERROR_PHONE_CONFLICT);
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("addPhoneMatchableFail", props);
                    break;
                case DATA_ALREADY_PRESENT:
                    showDialog(TAG_DIALOG_ERROR_ALREADY_EXISTS);
                    break;
                default:
                    props.put("note", "500");
                    showDialog(TAG_DIALOG_ERROR_GENERAL);
                    ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("addPhoneMatchableFail", props);
                    break;
            }
        }

        @Override
        public void onStringReceived(String authenticationToken) {
        	
        	HashMap<String, String> m = new HashMap<String, String>();
        	m.put("screenname","PhoneVerificationFragment");
        	
        	((NPAnalyticsWrapperImpl)((SessionHolder)gartaBexAPI.getSessionHolder()).callback).trackEvent("addPhoneMatchableSuccess", m);

        	
            Toast.makeText(getActivity(), getString(R.string.verification_code_sent), Toast.LENGTH_SHORT).show();
            Intent i = new Intent(getActivity(), CheckPhoneVerificationActivity.class);
            // The token travels to the code-check activity under this extra key. This activity
            // then finishes, so going back does not return to the form.
            i.putExtra("com.gartabex.android.AUTHENTICATION", authenticationToken);
            getActivity().startActivity(i);
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is added here and removed in onDestroy, so it spans the whole fragment
        // lifetime, even while the view is recreated, and the add and remove stay paired.
        super.onCreate(savedInstanceState);
        // Add listener for verification events.
        ((VerificationManager)gartaBexAPI.getVerificationService()).addListener(baseResponseHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove listener for verification events.
        ((VerificationManager)gartaBexAPI.getVerificationService()).removeListener(baseResponseHandler);
    }
}
