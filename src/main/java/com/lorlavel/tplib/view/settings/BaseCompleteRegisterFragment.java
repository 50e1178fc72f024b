/*
 * Finishes a new account by collecting an email, a birth date, a gender and a friend-notification
 * choice, then runs a chain of asynchronous server calls before leaving the screen. Tapping done
 * checks the fields locally. validateEmail then sends the email, and on success updateProfile
 * sends the birth date and gender. Profile success sets hasCompletedProfile and either claims a
 * free number through getFreeTptn or goes straight to enrollVoiceCallService, then
 * registerVoiceDevice, then gotoNextActivity. The birthDate field is shared by the date picker,
 * the validation and the profile call. If the fragment is destroyed before the profile step
 * succeeds, onDestroy logs the user out.
 */
package com.lorlavel.tplib.view.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.TimeInterval;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.textplus.view.BaseFragment;

import java.util.Calendar;
import java.util.List;

public abstract class BaseCompleteRegisterFragment extends BaseFragment {
    /**
     * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_DATE = 0;
    /**
     * Key for the follow-up intent: getIntent writes it as an extra, and onCreate reads it from
     * the arguments.
     */
    private static final String INTENT_NEXT_INTENT = "nextIntent";
    /**
     * Earliest date the picker will show; onDateChanged snaps back to it.
     */
    private static final TimeInterval MIN_DATE = TimeInterval.yearMonthDay(1901, 1, 1);
    // Latest accepted birth date: the user must be at least 13 years old.
    private static final TimeInterval MAX_DATE = TimeInterval.yearMonthDayHourMinuteSecond(Calendar.getInstance().get(Calendar.YEAR) - 13, Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 23, 59, 59);
    /**
     * Initial birth date. Today is later than MAX_DATE, so isValid rejects the form until the user
     * picks a date. Like the other date constants, it is computed once, when the class loads.
     */
    private static final TimeInterval TODAY = new TimeInterval().dateYearsAgo(0);

    /**
     * Stays null when no arguments were given; gotoNextActivity then opens the home People tab.
     */
    private Intent nextIntent;
    private View root;
    private ProgressBar progressBar;
    private EditText emailView;
    private TextView birthDateButton;
    private Button femaleButton;
    private Button maleButton;
    private CheckBox newFriendNotificationCheckBox;
    private TimeInterval birthDate = TODAY;
    /**
     * Stays null until a gender button is tapped, which makes isValid reject the form.
     */
    private String gender;

    /**
     * Set only after the profile update succeeds; onDestroy reads it to decide whether to log out.
     */
    private boolean hasCompletedProfile = false;

    /**
     * Resets the picker to the current birthDate each time it opens. The month is reduced by one
     * because the picker counts months from 0 and TimeInterval from 1, so March (3) is passed as
     * 2.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_DATE:
            ((DatePickerDialog) dialog).updateDate(birthDate.getYear(), birthDate.getMonth() - 1, birthDate.getDay());
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments created without arguments leave nextIntent null.
        Bundle args = getArguments();
        if (args != null) {
            nextIntent = args.getParcelable(INTENT_NEXT_INTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.complete_register, container, false);

        progressBar = (ProgressBar)root.findViewById(R.id.register_progress);
        emailView = (EditText)root.findViewById(R.id.register_email);
        // Caps input at 110 characters.
        emailView.getEditableText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(110)});
        // Prefills the first Google account name that is a valid address; if none qualifies, the
        // field stays empty.
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        for (Account account : accounts) {
            if (EmailAddress.isValid(account.name)) {
                emailView.setText(account.name);
                break;
            }
        }

        birthDateButton = (TextView)root.findViewById(R.id.register_birth_date);
        birthDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_DATE);
            }
        });
        // Opening the picker on focus as well as on click lets keyboard navigation reach it.
        birthDateButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDialog(DIALOG_DATE);
                }
            }
        });

        femaleButton = (Button)root.findViewById(R.id.register_gender_female);
        femaleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the localized label text as the gender sent to the server, then swaps
                // backgrounds and text colors so that only one button looks selected.
                gender = getString(R.string.gender_female);
                femaleButton.setBackgroundResource(R.drawable.btn_female_selected);
                maleButton.setBackgroundResource(R.drawable.btn_male_unselected);

                femaleButton.setTextColor(Color.WHITE);
                maleButton.setTextColor(Color.BLACK);

            }
        });

        maleButton = (Button)root.findViewById(R.id.register_gender_male);
        maleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gender = getString(R.string.gender_male);
                femaleButton.setBackgroundResource(R.drawable.btn_female_unselected);
                maleButton.setBackgroundResource(R.drawable.btn_male_selected);

                femaleButton.setTextColor(Color.BLACK);
                maleButton.setTextColor(Color.WHITE);
            }
        });
        newFriendNotificationCheckBox = (CheckBox)root.findViewById(R.id.new_friend_notification_chb);

        root.findViewById(R.id.register_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email = emailView.getText().toString();
                // isValid shows an alert for the first failing field, so only a complete form
                // reaches the server.
                if (isValid(email)) {
                    validateEmail(EmailAddress.parse(email));
                }
            }
        });

        return root;
    }

    /**
     * Checks the email, then the birth date, then the gender, and reports only the first failure.
     * For example, with a valid email and the date left at TODAY, the birth-date alert is shown.
     */
    private boolean isValid(String email) {
        boolean valid = false;

        if(EmailAddress.parse(email) == null) {
            showAlert(R.string.data_invalid_email_title, R.string.data_invalid_email);
        } else if (birthDate.getMillis() > MAX_DATE.getMillis()) {
            showAlert(R.string.register_choose_birthdate_title, R.string.register_choose_birthdate);
        } else if (Objects.isNullOrEmpty(gender)) {
            showAlert(R.string.onboard_err_gender_title, R.string.onboard_err_gender);
        } else {
            valid = true;
        }
        return valid;
    }

    private void validateEmail(final EmailAddress email) {
        // The progress bar stays visible and the views stay disabled through the whole success
        // chain; only failure branches restore them.
        progressBar.setVisibility(View.VISIBLE);
        setViewsEnabled(false);

        // Passes false as the second argument; BaseEnterEmailActivity passes true for the same
        // call.
        app.getTextPlusAPI().updateEmail(email, false, new TextPlusAPI.DataCallback<TextPlusAPI.UpdateEmailResult>() {
            @Override
            public void callback(TextPlusAPI.UpdateEmailResult data) {
                switch (data) {
                case SUCCESS:
                    // Progress and disabled views are left as they are because the chain
                    // continues.
                    updateProfile(birthDate, gender, newFriendNotificationCheckBox.isChecked());
                    break;

                case EMAIL_INVALID:
                    progressBar.setVisibility(View.INVISIBLE);
                    setViewsEnabled(true);
                    showAlert(R.string.account_email_invalid_title, R.string.account_email_invalid);
                    break;

                case EMAIL_IN_USE:
                    progressBar.setVisibility(View.INVISIBLE);
                    setViewsEnabled(true);
                    showAlert(R.string.account_email_in_use_title, R.string.account_email_in_use);
                    break;

                case EMAIL_ALREADY_VERIFIED:
                    progressBar.setVisibility(View.INVISIBLE);
                    setViewsEnabled(true);
                    showAlert(R.string.account_email_already_verified_title, R.string.account_email_already_verified);
                    break;

                // Any result not listed above is reported as a network error.
                default:
                    progressBar.setVisibility(View.INVISIBLE);
                    setViewsEnabled(true);
                    showNetworkErrorAlert();
                    break;
                }
            }
        });
    }

    private void updateProfile(TimeInterval dob, String gender, final boolean friendNotification) {
        app.getTextPlusAPI().updateProfile(dob, gender, new TextPlusAPI.DataCallback<TextPlusAPI.LoginResult>() {
            @Override
            public void callback(TextPlusAPI.LoginResult data) {
                switch (data) {
                case SUCCESS:
                    hasCompletedProfile = true;
                    // Uses one checkbox value for both settings and ignores the outcome, so a
                    // failure here does not stop the chain.
                    app.getTextPlusAPI().updateAutoSyncAndFacebookNotification(friendNotification, friendNotification, new TextPlusAPI.SimpleCallback() {
                        @Override
                        public void callback(Boolean success) {
                        }
                    });
                    // A number is claimed only when the preferences force one, none is stored yet
                    // and the feature is enabled. Otherwise voice enrollment runs with newTptn
                    // false.
                    if (app.getUserPrefs().getForceTptn() && app.getUserPrefs().getTptnPhoneNumber() == null && app.isTptnEnabled()) {
                        getFreeTptn();
                    }
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        setViewsEnabled(false);

                        enrollVoiceCallService(false);

                    }
                    break;

                default:
                    progressBar.setVisibility(View.INVISIBLE);
                    setViewsEnabled(true);
                    showNetworkErrorAlert();
                    break;
                }
            }
        });
    }

    /**
     * Builds the birth-date picker, opening at the current birthDate.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_DATE: {
            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker month is 0-based; adding one gives the 1–12 value TimeInterval
                    // takes.
                    birthDate = TimeInterval.yearMonthDay(year, monthOfYear + 1, dayOfMonth);
                    TextView birthDateButton = (TextView)root.findViewById(R.id.register_birth_date);
                    birthDateButton.setText(birthDate.toShortFormat(false));
                }
            };
            dialog = new DatePickerDialog(getActivity(), dateSetListener, birthDate.getYear(), birthDate.getMonth() - 1, birthDate.getDay()) {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Keep the picker from going earlier than MIN_DATE.
                    TimeInterval date = TimeInterval.yearMonthDay(year, monthOfYear + 1, dayOfMonth);
                    // For example, scrolling to 31 Dec 1900 snaps back to 1 Jan 1901. There is no
                    // upper clamp here; the upper limit is enforced in isValid.
                    if (date.getMillis() < MIN_DATE.getMillis()) {
                        view.updateDate(MIN_DATE.getYear(), MIN_DATE.getMonth() - 1, MIN_DATE.getDay());
                    }
                    else {
                        super.onDateChanged(view, year, monthOfYear, dayOfMonth);
                    }
                }
            };
            break;
        }
        }
        return dialog;
    }

    /**
     * Asks for numbers with a null area code, takes the first one, confirms it, then creates the
     * upgrade entry and enrolls voice with newTptn true. An empty or null list, or a failed
     * confirmation, skips straight to gotoNextActivity.
     */
    private void getFreeTptn() {
        app.getTextPlusAPI().getTptnPhoneNumbersForAreacode(null, new TextPlusAPI.ListCallback<TextPlusAPI.TptnPhoneNumber>() {
            @Override
            public void callback(List<TextPlusAPI.TptnPhoneNumber> list) {
                if (list != null && !list.isEmpty()) {
                    TextPlusAPI.TptnPhoneNumber tptn = list.get(0);
                    app.getTextPlusAPI().confirmTPTNPhoneNumber(tptn.value, new TextPlusAPI.SimpleCallback() {
                        @Override
                        public void callback(Boolean success) {
                            if (success) {
                                // This call's result is ignored; enrollment proceeds either way.
                                app.getTextPlusAPI().createMtu(TextPlusAPI.MtuType.TPTN_UPGRADE, false, true, false, new TextPlusAPI.SimpleCallback() {
                                    @Override
                                    public void callback(Boolean success) {
                                        enrollVoiceCallService(true);
                                    }
                                });
                            }
                            else {
                                gotoNextActivity();
                            }
                        }
                    });
                }
                else {
                    gotoNextActivity();
                }
            }
        });
    }

    /**
     * If the preferences say voice is already enabled, the enroll call is skipped and only the
     * device is registered. A failed enrollment skips device registration but still leaves the
     * screen.
     */
    private void enrollVoiceCallService(final boolean newTptn) {
        if (app.getUserPrefs().getVoiceEnabled()) {
            registerVoiceDevice(newTptn);
        } else {
            app.getTextPlusAPI().enrollVoiceCallService(new TextPlusAPI.SimpleCallback() {
                @Override
                public void callback(Boolean success) {
                    if (success) {
                        registerVoiceDevice(newTptn);
                    } else {
                        gotoNextActivity();
                    }
                }
            });
        }
    }

    private void registerVoiceDevice(final boolean newTptn) {
        // Proceeds to the next screen whatever the registration outcome.
        app.getTextPlusAPI().registerVoiceDevice(new TextPlusAPI.SimpleCallback() {
            @Override
            public void callback(Boolean success) {
                gotoNextActivity();
            }
        });
    }

    private void gotoNextActivity() {
        // The fragment may already be detached when the last callback arrives; in that case
        // nothing is opened.
        if (getActivity() != null) {
            if (nextIntent == null) {
                popToActivity(ActivityHelper.getHomeIntent(getActivity(), ActivityHelper.HomeTabTag.PEOPLE_TAB));
            }
            else {
                popToActivity(nextIntent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Abandoning the screen before the profile succeeds signs the user out; the logout result
        // is ignored.
        if (!hasCompletedProfile) {
            app.getTextPlusAPI().logout(new TextPlusAPI.SimpleCallback() {
                @Override
                public void callback(Boolean success) {}
            });
        }
    }

    /**
     * Builds an intent for the activity class the application supplies; nextIntent may be null.
     */
    public static Intent getIntent(Context context, Intent nextIntent) {
        Intent intent = new Intent(context, BaseApp.getBaseApplication().getCompleteRegisterActivityClass());
        intent.putExtra(INTENT_NEXT_INTENT, nextIntent);

        return intent;
    }
}
