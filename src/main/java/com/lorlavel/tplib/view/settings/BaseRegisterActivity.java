/*
 * An abstract Android sign-up screen. It collects a username, email, password, birth date, first
 * and last name, gender and country, validates them locally, then checks through the app's API
 * client that the username is free and that no member already uses the email before it submits a
 * full registration. A Canadian sign-up with no area code first fetches a region and area list,
 * and the user picks a region and then an area in two dialog fragments. The registration result
 * then drives an optional chain (claiming a Tptn number, createMtu, voice enrolment, voice device
 * registration) that ends in gotoNextActivity. Fields such as birthDate, gender, countryCode,
 * areaCode, regionList and selectedRegion carry the user's choices between listeners and
 * asynchronous callbacks, and registeringDialog spans that whole chain.
 */
package com.lorlavel.tplib.view.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.elleno.asotracking.EllenoTrackingManager;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.analytics.Analytics.AnalyticsEvent;
import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.TimeInterval;
import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.data.Validator;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.TextPlusAPI.DataCallback;
import com.lorlavel.tplib.model.TextPlusAPI.ListCallback;
import com.lorlavel.tplib.model.TextPlusAPI.MtuType;
import com.lorlavel.tplib.model.TextPlusAPI.RegistrationResult;
import com.lorlavel.tplib.model.TextPlusAPI.SimpleCallback;
import com.lorlavel.tplib.model.TextPlusAPI.TptnPhoneNumber;
import com.lorlavel.tplib.model.TextPlusAPI.TptnRegionsAndAreas;
import com.lorlavel.tplib.model.TptnRegion;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.util.ActivityHelper.HomeTabTag;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.view.BaseActivity;
import com.lorlavel.tplib.view.BaseSimpleWebviewFragment;
import com.lorlavel.tplib.view.tptn.BaseTptnFragment;
import com.lorlavel.tplib.widget.TptnAreaDialogFragment;
import com.lorlavel.tplib.widget.TptnRegionDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Listens to both the region and area chooser fragments, so their clicks come back here and set
 * selectedRegion and areaCode.
 */
public abstract class BaseRegisterActivity extends BaseActivity
		implements TptnRegionDialogFragment.TptnRegionDialogListener,
		TptnAreaDialogFragment.TptnAreaDialogListener {
	/**
	 * Integer ids for the showDialog/onCreateDialog(int) dialogs. The two string tags below go
	 * through onCreateDialog(String) instead.
	 */
	private static final int DIALOG_DATE = 0;
	private static final int DIALOG_REGISTRATION_ERROR = 1;
	private static final int DIALOG_NO_LIST = 2;
	private static final int DIALOG_FIND_FRIENDS_INFO = 3;
	private static final int DIALOG_ACCEPT_TERMS = 4;
	/**
	 * Extra key that getIntent writes and onCreate reads back. It holds the intent to open after a
	 * successful sign-up.
	 */
	private static final String INTENT_NEXT_INTENT = "nextIntent";
	private static final String TERMS_OF_USE_URL = "http://www.messenger.example/terms-of-use/";
	private static final String DIALOG_CHOOSE_REGION = "chooseRegion";
	private static final String DIALOG_CHOOSE_AREA = "chooseArea";

	/**
	 * Earliest allowed birth date. The date picker snaps back to it when the user scrolls to an
	 * earlier date.
	 */
	private static final TimeInterval MIN_DATE = TimeInterval
			.yearMonthDay(1901, 1, 1);
	/**
	 * Latest allowed birth date: thirteen years before the current date, at 23:59:59 so that a
	 * birth date on exactly that day still passes isValid. For example, if today is March 5 of
	 * year Y, the bound is March 5 of Y-13 at 23:59:59. Calendar.MONTH is zero-based, so one is
	 * added to match the one-based months that TimeInterval uses throughout this class. The value
	 * is computed once, when the class loads.
	 */
	private static final TimeInterval MAX_DATE = TimeInterval
			.yearMonthDayHourMinuteSecond(
					Calendar.getInstance().get(Calendar.YEAR) - 13, Calendar
							.getInstance().get(Calendar.MONTH) + 1, Calendar
							.getInstance().get(Calendar.DAY_OF_MONTH), 23, 59,
					59);
	/**
	 * Initial value of birthDate. isValid treats a birth date that still equals today as one the
	 * user never picked.
	 */
	private static final TimeInterval TODAY = new TimeInterval()
			.dateYearsAgo(0);

	private TimeInterval birthDate = TODAY;
	/**
	 * Localized string from the gender button that was pressed. It stays null until a button is
	 * tapped, and isValid rejects null.
	 */
	private String gender;
	/**
	 * Localized country code string. It is set by the country buttons or preselected from the
	 * locale, and it is compared against the Canada string in signup and gotoNextActivity.
	 */
	private String countryCode;
	private View checkingView;
	private EditText usernameView;
	private EditText emailView;
	private EditText passwordView;
	private TextView birthDateButton;
	private EditText firstNameView;
	private EditText lastNameView;
	private Button maleButton;
	private Button femaleButton;
	private Button usaButton;
	private Button canadaButton;
	private Button registerButton;
	private CheckBox termsCheckBox;
	private CheckBox newFriendNotificationCheckBox;

	/**
	 * Username most recently sent for an availability check. setUsernameState clears it whenever
	 * the state becomes UNCHECKED.
	 */
	private Username usernameChecked;
	/**
	 * Created in signup. Each failure path cancels it, and gotoNextActivity dismisses it at the
	 * end of a successful chain.
	 */
	private ProgressDialog registeringDialog;
	/**
	 * Optional destination taken from the launching intent. When it is null, navigation falls back
	 * to the home screen.
	 */
	private Intent nextIntent;
	/**
	 * Area code picked in the area dialog. It stays null unless the region and area flow runs, and
	 * it is reset when the user backs out of the area list.
	 */
	private String areaCode;
	/**
	 * Regions that have at least one area name, filled by getTptnList. selectedRegion indexes into
	 * it and stays -1 until a region is picked.
	 */
	private List<TptnRegion> regionList;
	private int selectedRegion;
	/**
	 * Dialog titles that come from the server together with the region list.
	 */
	private String regionLabel;
	private String areaLabel;

	/**
	 * Drives the username field's trailing icon and progress view through setUsernameState.
	 */
	private enum UsernameState {
		UNCHECKED, INVALID, CHECKING, AVAILABLE, UNAVAILABLE
	}

	/**
	 * Builds each id-based dialog on its first show. The platform reuses the instance afterwards,
	 * so values that change between shows are refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_DATE:
			OnDateSetListener listener = new OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The picker reports a zero-based month, while TimeInterval takes one-based
					// months. For example, picker month 0 becomes month 1 (January). The chosen
					// date is then shown on the birth date field.
					birthDate = TimeInterval.yearMonthDay(year,
							monthOfYear + 1, dayOfMonth);
					TextView birthDateButton = (TextView) findViewById(R.id.register_birth_date);
					birthDateButton.setText(birthDate.toShortFormat(false));
					usernameView.requestFocus();
				}
			};

			// Opens at the current birthDate, converting back to the picker's zero-based month.
			dialog = new DatePickerDialog(this, listener, birthDate.getYear(),
					birthDate.getMonth() - 1, birthDate.getDay()) {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					TimeInterval date = TimeInterval.yearMonthDay(year,
							monthOfYear + 1, dayOfMonth);
					// Any date earlier than MIN_DATE is pushed back to MIN_DATE without calling
					// super, so the picker cannot hold an earlier date. Later dates are not
					// limited here; isValid checks them against MAX_DATE.
					if (date.getMillis() < MIN_DATE.getMillis()) {
						view.updateDate(MIN_DATE.getYear(),
								MIN_DATE.getMonth() - 1, MIN_DATE.getDay());
					} else {
						super.onDateChanged(view, year, monthOfYear, dayOfMonth);
					}
				}
			};
			break;
		case DIALOG_REGISTRATION_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error_registering);
			builder.setMessage(R.string.error_registering_message);
			builder.setPositiveButton(android.R.string.ok, null);
			dialog = builder.create();
			break;
		case DIALOG_NO_LIST:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.try_again);
			builder2.setMessage(R.string.error_tptn_area_list);
			builder2.setPositiveButton(android.R.string.ok, null);
			dialog = builder2.create();
			break;
		// Lets the user decide on find-friends notifications: Allow ticks the checkbox and Deny
		// clears it.
		case DIALOG_FIND_FRIENDS_INFO:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(R.string.find_friend_warning_title);
			builder3.setMessage(R.string.find_friend_warning_message);
			builder3.setPositiveButton(
					R.string.btn_find_friend_warning_allow,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							newFriendNotificationCheckBox.setChecked(true);
							dialog.dismiss();
						}
					});
			builder3.setNegativeButton(
					R.string.btn_find_friend_warning_Deny,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							newFriendNotificationCheckBox.setChecked(false);
							dialog.dismiss();
						}
					});
			dialog = builder3.create();
			break;
		// Shown when Register is tapped while the terms box is unticked. Its View button opens the
		// terms page.
		case DIALOG_ACCEPT_TERMS:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle(R.string.terms_of_use);
			builder4.setMessage(R.string.please_agree_message);
			builder4.setPositiveButton(android.R.string.ok, null);
			builder4.setNegativeButton(R.string.view,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showTermsOfUse();
						}
					});
			dialog = builder4.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Re-syncs the reused date picker with birthDate each time it is shown, because onCreateDialog
	 * runs only for the first show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_DATE:
			DatePickerDialog datePicker = (DatePickerDialog) dialog;
			datePicker.updateDate(birthDate.getYear(),
					birthDate.getMonth() - 1, birthDate.getDay());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the region and area choosers from regionList. The area branch needs selectedRegion to
	 * be a valid index, and onTptnRegionPositiveClick sets it before it requests the area dialog.
	 */
	@Override
	protected DialogFragment onCreateDialog(String tag) {
		DialogFragment dialog;

		if (DIALOG_CHOOSE_REGION.equals(tag)) {
			// Names are copied in list order, so the index the fragment reports back is also an
			// index into regionList.
			int size = regionList.size();
			String[] regionNames = new String[size];
			for (int i = 0; i < size; i++) {
				TptnRegion region = regionList.get(i);
				regionNames[i] = region.getRegionName();
			}
			dialog = TptnRegionDialogFragment.newInstance(null, regionLabel,
					regionNames, selectedRegion);
		} else if (DIALOG_CHOOSE_AREA.equals(tag)) {
			TptnRegion region = regionList.get(selectedRegion);
			List<String> areaNames = region.getAreaNames();
			int size = areaNames.size();
			String[] items = new String[size];
			for (int i = 0; i < size; i++) {
				items[i] = areaNames.get(i);
			}

			// The area list lines up by index with the region's getAreaCodes(), which
			// onTptnAreaPositiveClick relies on.
			dialog = TptnAreaDialogFragment.newInstance(null, areaLabel, items);
		} else {
			dialog = super.onCreateDialog(tag);
		}

		return dialog;
	}

	@Override
	public void onTptnRegionPositiveClick(int item) {
		// Remembers the chosen region, then moves straight to that region's area list.
		selectedRegion = item;
		showDialog(DIALOG_CHOOSE_AREA);
	}

	@Override
	public void onTptnRegionCancel() {
		// do nothing
	}

	@Override
	public void onTptnAreaPositiveClick(int item) {
		TptnRegion region = regionList.get(selectedRegion);
		// Area names and area codes are read with the same index, so item n of the shown list maps
		// to getAreaCodes().get(n). Picking an area resumes registration directly through
		// textEntered.
		areaCode = region.getAreaCodes().get(item);
		textEntered();
	}

	@Override
	public void onTptnAreaNegativeClick() {
		// Backing out clears the area and reopens the region list. The previous selectedRegion is
		// passed to the region fragment again.
		areaCode = null;
		showDialog(DIALOG_CHOOSE_REGION);
	}

	@Override
	public void onTptnAreaCancel() {

	}

	/**
	 * Wires up every form widget. Some listeners use fields that are assigned further down; for
	 * example, the female button's listener uses maleButton. This works only if no listener fires
	 * before those assignments, which is why the locale-based performClick comes after both
	 * country buttons exist.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);
		getActivityHelper().setupActionBar(getTitle(), 0);

		regionList = new ArrayList<TptnRegion>();
		selectedRegion = -1;

		checkingView = findViewById(R.id.register_username_checking);
		usernameView = (EditText) findViewById(R.id.register_username);
		passwordView = (EditText) findViewById(R.id.register_password);
		firstNameView = (EditText) findViewById(R.id.nickname_first);
		lastNameView = (EditText) findViewById(R.id.nickname_last);
		// Starts with no status icon and no username marked as checked.
		setUsernameState(UsernameState.UNCHECKED);
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setTypeface(Typeface.DEFAULT);

		// Limits usernames to 20 characters. setFilters on the Editable replaces the whole filter
		// array, so any filters set earlier on this text are dropped.
		usernameView.getEditableText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(20) });

		// Availability is checked when the field loses focus, not on every keystroke. Gaining
		// focus clears the status. Losing focus either marks text that Username.parse rejects as
		// INVALID or starts a server check.
		usernameView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							setUsernameState(UsernameState.UNCHECKED);
						} else {
							String newUsername = usernameView.getText()
									.toString();
							Username username = Username.parse(newUsername);
							if (username == null) {
								setUsernameState(UsernameState.INVALID);
							} else if (!username.equals(usernameChecked)) {
								checkUsername(username);
							}
						}
					}
				});

		// Prefills the form from the extras. The keys must match the ones the static getIntent
		// factory below writes.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String username = extras
					.getString("registeractivity.username");
			if (!Objects.isNullOrEmpty(username)) {
				usernameView.getText().clear();
				usernameView.getText().append(username);
			}

			String password = extras
					.getString("password");
			if (!Objects.isNullOrEmpty(password)) {
				passwordView.getText().clear();
				passwordView.getText().append(password);
			}

			nextIntent = extras
					.getParcelable(INTENT_NEXT_INTENT);
		}

		emailView = (EditText) findViewById(R.id.register_email);
		emailView.getEditableText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(110) });

		// Pressing Next on the email keyboard opens the date picker through the birth date field's
		// click listener. Returning false leaves the default Next handling in place.
		emailView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionid,
							KeyEvent event) {
						if (actionid == EditorInfo.IME_ACTION_NEXT) {
							birthDateButton.performClick();
						}

						return false;
					}
				});

		// Prefills the email with the first Google account name that EmailAddress accepts. If no
		// account qualifies, the field keeps its current text.
		Account[] accounts = AccountManager.get(this).getAccountsByType(
				"com.google");
		for (Account account : accounts) {
			if (EmailAddress.isValid(account.name)) {
				emailView.setText(account.name);
				break;
			}
		}

		// Limits passwords to 12 characters. Validator.validPassword still decides in isValid
		// whether the password is acceptable.
		passwordView.getEditableText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(12) });

		// Pressing Done on the password keyboard submits the form by clicking Register, and
		// returning true consumes the action.
		passwordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionid,
							KeyEvent event) {
						boolean isComplete = false;

						if (actionid == EditorInfo.IME_ACTION_DONE) {
							registerButton.performClick();
							isComplete = true;
						}

						return isComplete;
					}
				});

		birthDateButton = (TextView) findViewById(R.id.register_birth_date);
		birthDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(DIALOG_DATE);
			}
		});
		// Moving focus onto the date field also opens the picker, as tapping it does.
		birthDateButton
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							showDialog(DIALOG_DATE);
						}
					}
				});

		firstNameView.getEditableText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(20) });
		lastNameView.getEditableText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(20) });

		// The gender buttons form a two-way toggle. Each stores its localized label in gender and
		// swaps both buttons' backgrounds and text colours.
		femaleButton = (Button) findViewById(R.id.register_gender_female);
		femaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gender = getString(R.string.gender_female);

				femaleButton.setBackgroundResource(R.drawable.btn_female_selected);
				maleButton.setBackgroundResource(R.drawable.btn_male_unselected);
				femaleButton.setTextColor(Color.WHITE);
				maleButton.setTextColor(Color.BLACK);
			}
		});

		maleButton = (Button) findViewById(R.id.register_gender_male);
		maleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gender = getString(R.string.gender_male);

				femaleButton.setBackgroundResource(R.drawable.btn_female_unselected);
				maleButton.setBackgroundResource(R.drawable.btn_male_selected);
				femaleButton.setTextColor(Color.BLACK);
				maleButton.setTextColor(Color.WHITE);
			}
		});

		// The country buttons work the same way and reuse the gender drawables. For any locale
		// other than US or Canada, countryCode stays null until the user picks one, and isValid
		// requires it.
		usaButton = (Button) findViewById(R.id.register_country_usa);
		usaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countryCode = getString(R.string.country_code_united_states);

				usaButton.setBackgroundResource(R.drawable.btn_female_selected);
				canadaButton.setBackgroundResource(R.drawable.btn_male_unselected);
				usaButton.setTextColor(Color.WHITE);
				canadaButton.setTextColor(Color.BLACK);
			}
		});

		canadaButton = (Button) findViewById(R.id.register_country_canada);
		canadaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countryCode = getString(R.string.country_code_canada);

				usaButton.setBackgroundResource(R.drawable.btn_female_unselected);
				canadaButton.setBackgroundResource(R.drawable.btn_male_selected);
				usaButton.setTextColor(Color.BLACK);
				canadaButton.setTextColor(Color.WHITE);
			}
		});

		// preselect the country when the default locale is US or Canada
		Locale locale = Locale.getDefault();
		if (Locale.US.getCountry().equals(locale.getCountry())) {
			usaButton.performClick();
		} else if (Locale.CANADA.getCountry().equals(locale.getCountry())) {
			canadaButton.performClick();
		}
		
		
		// The "more" link opens a dialog that can tick or clear this checkbox.
		newFriendNotificationCheckBox = (CheckBox) findViewById(R.id.new_friend_notification_chb);
		findViewById(R.id.new_friend_policy_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(DIALOG_FIND_FRIENDS_INFO);
					}
				});

		termsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);
		// Ticking the terms box only changes the Register button's background. The real check is
		// the isChecked test in the button's click listener.
		termsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						registerButton
								.setBackgroundResource(isChecked ? R.drawable.btn_signin
										: R.drawable.btn_signin_disabled);
					}
				});

		registerButton = (Button) findViewById(R.id.register_done);
		// Register records an analytics event and runs signup only when the terms are accepted.
		// Otherwise the accept-terms dialog appears.
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (termsCheckBox.isChecked()) {
					app.getAnalytics().record(
							AnalyticsEvent.SIGNUP_FORM, null);
					signup();
				} else {
					showDialog(DIALOG_ACCEPT_TERMS);
				}
			}
		});

		View termsOfUseLink = findViewById(R.id.terms_of_use_p2);
		termsOfUseLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTermsOfUse();
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		getActivityHelper().setupSubActivity();
	}

	/**
	 * Opens the terms page in the web view screen through pushActivity. Both the terms link and
	 * the accept-terms dialog use it.
	 */
	private void showTermsOfUse() {
		pushActivity(BaseSimpleWebviewFragment.getIntent(this,
				TERMS_OF_USE_URL, getString(R.string.terms_of_use)));
	}

	/**
	 * Stores the username as checked and shows the spinner before the request. An empty username
	 * is reset to UNCHECKED without any request. Otherwise the callback maps true to AVAILABLE and
	 * false to UNAVAILABLE.
	 */
	private void checkUsername(Username username) {
		usernameChecked = username;
		setUsernameState(UsernameState.CHECKING);

		if( username.getUsername().equals("")){
			setUsernameState(UsernameState.UNCHECKED);
		} else {
			app.getTextPlusAPI().checkUsernameAvailable(username.getUsername(),
					new SimpleCallback() {
						@Override
						public void callback(Boolean success) {
							if (success) {
								setUsernameState(UsernameState.AVAILABLE);
							} else {
								setUsernameState(UsernameState.UNAVAILABLE);
							}
						}
					});
		}
	}

	/**
	 * The one place that maps a state to the progress view and the trailing icon. UNCHECKED also
	 * forgets usernameChecked.
	 */
	private void setUsernameState(UsernameState state) {
		if (state == UsernameState.UNCHECKED) {
			usernameChecked = null;
		}

		switch (state) {
		case AVAILABLE:
			checkingView.setVisibility(View.GONE);
			usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_check, 0);
			break;
		case CHECKING:
			checkingView.setVisibility(View.VISIBLE);
			usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		case INVALID:
		case UNAVAILABLE:
			checkingView.setVisibility(View.GONE);
			usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_error, 0);
			break;
		case UNCHECKED:
			checkingView.setVisibility(View.GONE);
			usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			break;
		}
	}

	/**
	 * Runs an offline check, then local validation, then two server checks chained through
	 * callbacks: the username is still free, and no member has this email. Only then does it
	 * register. Each failure shows an alert, cancels registeringDialog and re-enables the form. By
	 * the time username is used, isValid has already rejected a null parse.
	 */
	private void signup() {
		final Username username = Username.parse(usernameView.getText()
				.toString());
		final String email = emailView.getText().toString();

		if (!app.getTextPlusAPI().isNetworkConnected()) {
			showAlert(R.string.network_error_title, R.string.offline_title);
		} else if (isValid()) {
			// A cancelable progress dialog. The views are disabled so the form cannot be edited or
			// submitted again while the requests run.
			registeringDialog = ProgressDialog.show(this, null,
					getString(R.string.registering), true, true);
			setViewsEnabled(false);

			app.getTextPlusAPI().checkUsernameAvailable(username.getUsername(),
					new SimpleCallback() {
						@Override
						public void callback(Boolean success) {
							if (success) {
								app.getTextPlusAPI()
										.getLorlavelMember(null, null, null,
												EmailAddress.parse(email),
												new DataCallback<LorlavelMember>() {
													@Override
													public void callback(
															LorlavelMember m) {
														// No member uses this email. A Canadian sign-up
														// without an area code takes the region and area
														// detour, and onTptnAreaPositiveClick later calls
														// textEntered. Everyone else registers right away,
														// possibly with a null areaCode.
														if (m == null) {
															if (TextUtils
																	.isEmpty(areaCode)
																	&& getString(
																			R.string.country_code_canada)
																			.equals(countryCode)) {
																// The progress dialog is closed for the detour, and
																// getTptnList shows its own.
																registeringDialog
																		.cancel();
																getTptnList();
															} else {
																textEntered();
															}
														} else {
															showAlert(R.string.account_email_in_use_title,
																	R.string.account_email_in_use);
															registeringDialog
																	.cancel();
															setViewsEnabled(true);
														}
													}
												});
							} else {
								showAlert(
										R.string.data_unavailable_username_title,
										R.string.data_unavailable_username);
								registeringDialog.cancel();
								setViewsEnabled(true);
							}
						}
					});
		}
	}

	/**
	 * Fetches regions and areas for countryCode behind a separate progress dialog. Views are
	 * re-enabled on every outcome so the user can work with the dialogs that follow. A null or
	 * empty response shows the try-again dialog. Otherwise the labels are stored and regionList is
	 * rebuilt without regions that have no area names. For example, regions [A with two areas, B
	 * with none] give regionList [A], so index 0 is A.
	 */
	private void getTptnList() {
		final ProgressDialog regionDialog = ProgressDialog.show(this, null,
				getString(R.string.getting_list), true, true);
		app.getTextPlusAPI().getTptnRegionsAndAreas(
				countryCode,
				new DataCallback<TptnRegionsAndAreas>() {
					@Override
					public void callback(TptnRegionsAndAreas data) {
						setViewsEnabled(true);
						regionDialog.cancel();
						if (data == null || data.tptnRegions == null
								|| data.tptnRegions.isEmpty()) {
							showDialog(DIALOG_NO_LIST);
						} else {
							regionLabel = data.regionLabel;
							areaLabel = data.areaLabel;
							regionList.clear();
							for (TptnRegion tptnRegion : data.tptnRegions) {
								List<String> areaNames = tptnRegion
										.getAreaNames();
								if (areaNames != null && !areaNames.isEmpty()) {
									regionList.add(tptnRegion);
								}
							}
							showDialog(DIALOG_CHOOSE_REGION);
						}
					}
				});
	}

	/**
	 * Checks the fields in a fixed order and shows an alert for the first failure only, returning
	 * false. It returns true only when every check passes. The nickname joins the trimmed first
	 * and last names with one space; for example, " Ann " and "Lee" become "Ann Lee".
	 */
	private boolean isValid() {
		boolean isValid = false;

		CharSequence first = firstNameView.getText();
		CharSequence last = lastNameView.getText();

		Username username = Username.parse(usernameView.getText().toString());
		String email = emailView.getText().toString();
		String password = passwordView.getText().toString();
		String firstName = first.toString().trim();
		String lastName = last.toString().trim();
		String nickname = firstName + " " + lastName;

		if (username == null) {
			showAlert(R.string.data_invalid_registration_username_title,
					R.string.data_invalid_registration_username);
		} else if (EmailAddress.parse(email) == null) {
			showAlert(R.string.data_invalid_email_title,
					R.string.data_invalid_email);
		} else if (!Validator.validPassword(password)) {
			showAlert(R.string.account_password_invalid_title,
					R.string.account_password_invalid);
		} else if (birthDate.isToday()) {
			showAlert(R.string.register_choose_birthdate_title,
					R.string.register_no_birthdate);
		} else if (birthDate.getMillis() > MAX_DATE.getMillis()) {
			showAlert(R.string.register_choose_birthdate_title,
					R.string.register_choose_birthdate);
		} else if (firstName.length() == 0) {
			showAlert(R.string.onboard_err_nick_title,
					R.string.onboard_err_firstname_missing);
		} else if (lastName.length() == 0) {
			showAlert(R.string.onboard_err_nick_title,
					R.string.onboard_err_lastname_missing);
		} else if (!Validator.validNickname(nickname)) {
			showAlert(R.string.onboard_err_nick_title,
					R.string.onboard_err_nick);
		} else if (Objects.isNullOrEmpty(gender)) {
			showAlert(R.string.onboard_err_gender_title,
					R.string.onboard_err_gender);
		} else if (Objects.isNullOrEmpty(countryCode)) {
			showAlert(R.string.onboard_err_country_title,
					R.string.onboard_err_country);
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Re-reads the form and submits the full registration. It is called from signup, or from
	 * onTptnAreaPositiveClick in the Canada flow. Because the values are read at this point, edits
	 * made while the region dialogs were open are included. The nickname is built exactly as
	 * isValid builds it.
	 */
	private void textEntered() {
		CharSequence first = firstNameView.getText();
		CharSequence last = lastNameView.getText();

		final Username username = Username.parse(usernameView.getText()
				.toString());
		final EmailAddress email = EmailAddress.parse(emailView.getText()
				.toString());
		String password = passwordView.getText().toString();
		final boolean newFriendNotification = newFriendNotificationCheckBox.isChecked();
		String nickname = String.format("%1$s %2$s", first.toString().trim(),
				last.toString().trim());
		final boolean getTptn;
		// A Tptn number is requested only when both the force-Tptn user preference and
		// app.isTptnEnabled() are true. The voice flag passed below also needs voice support and
		// fullVoiceLaunch.
		if (app.getUserPrefs().getForceTptn() && app.isTptnEnabled()) {
			getTptn = true;
		} else {
			getTptn = false;
		}

		app.getTextPlusAPI().fullRegistration(
				username,
				email,
				password,
				birthDate,
				null,
				gender,
				countryCode,
				areaCode,
				nickname,
				newFriendNotification,
				getTptn,
				getTptn && app.supportsVoice() && app.fullVoiceLaunch(),
				new DataCallback<RegistrationResult>() {
					@Override
					public void callback(RegistrationResult data) {
						registrationCallback(data, Objects.toString(username), newFriendNotification);
					}
				});
	}

	/**
	 * SUCCESS, NO_TPTN and NO_VOICE count as a completed registration. Each uploads the tracking
	 * event and records analytics for the friend-notification choice and for success, then runs
	 * follow-up steps that end in gotoNextActivity, which closes registeringDialog. Every other
	 * result shows an alert or the generic error dialog.
	 */
	private void registrationCallback(RegistrationResult data, String username, final boolean newFriendNotification) {
		switch (data) {
		case SUCCESS:
			EllenoTrackingManager.uploadRegistrationEvent(this, username);
			if (newFriendNotification) app.getAnalytics().record(
					AnalyticsEvent.NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_CHECKED, null);
			else app.getAnalytics().record(
					AnalyticsEvent.NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_UNCHECKED, null);
			app.getAnalytics().record(
					AnalyticsEvent.REGISTRATION_SUCCESSED, null);
			// A stored Tptn number leads to createMtu with TPTN_NEW_REGISTRATION first. Navigation
			// then happens whatever that callback reports.
			if (app.getUserPrefs().getTptnPhoneNumber() != null) {
				app.getTextPlusAPI().createMtu(MtuType.TPTN_NEW_REGISTRATION,
						false, true, false, new SimpleCallback() {
							@Override
							public void callback(Boolean success) {
								gotoNextActivity(false);
							}
						});
			} else {
				gotoNextActivity(false);
			}
			break;
		case USERNAME_NOT_AVAILABLE:
			showAlert(R.string.data_unavailable_username_title,
					R.string.data_unavailable_username);
			break;
		case USERNAME_INVALID:
			showAlert(R.string.data_invalid_registration_username_title,
					R.string.data_invalid_or_profane_registration_username);
			break;
		case EMAIL_IN_USE:
			showAlert(R.string.account_email_in_use_title,
					R.string.account_email_in_use);
			break;
		case AGE_INVALID:
			showAlert(R.string.register_choose_birthdate_title,
					R.string.register_choose_birthdate);
			break;
		case NO_TPTN:
			EllenoTrackingManager.uploadRegistrationEvent(this, username);
			if (newFriendNotification) app.getAnalytics().record(
					AnalyticsEvent.NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_CHECKED, null);
			else app.getAnalytics().record(
					AnalyticsEvent.NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_UNCHECKED, null);
			app.getAnalytics().record(
					AnalyticsEvent.REGISTRATION_SUCCESSED, null);
			// When a number is forced, none is stored yet and the feature is on, the code tries to
			// claim a free number. Otherwise it moves on.
			if (app.getUserPrefs().getForceTptn()
					&& app.getUserPrefs().getTptnPhoneNumber() == null
					&& app.isTptnEnabled()) {
				getFreeTptn();
			} else {
				gotoNextActivity(false);
			}
			break;
		case NO_VOICE:
			EllenoTrackingManager.uploadRegistrationEvent(this, username);
			if (newFriendNotification) app.getAnalytics().record(
					AnalyticsEvent.NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_CHECKED, null);
			else app.getAnalytics().record(
					AnalyticsEvent.NOTIFY_ME_WHEN_FRIENDS_JOIN_TP_BOX_UNCHECKED, null);
			app.getAnalytics().record(
					AnalyticsEvent.REGISTRATION_SUCCESSED, null);
			// When a number is already stored and the feature is on, voice enrolment runs with
			// newTptn false.
			if (app.getUserPrefs().getTptnPhoneNumber() != null
					&& app.isTptnEnabled()) {
				enrollVoiceCallService(false);
			} else {
				gotoNextActivity(false);
			}
			break;
		default:
			showDialog(DIALOG_REGISTRATION_ERROR);
		}

		// The three completed results are excluded here because their follow-up chains still need
		// the progress dialog. Those chains close it in gotoNextActivity.
		if (data != RegistrationResult.SUCCESS
				&& data != RegistrationResult.NO_TPTN
				&& data != RegistrationResult.NO_VOICE) {
			registeringDialog.cancel();
			setViewsEnabled(true);
		}
	}

	/**
	 * Asks for numbers with a null area code and confirms the first one returned. After a
	 * successful confirmation, createMtu with TPTN_UPGRADE runs, then voice enrolment with newTptn
	 * true, whatever createMtu reports. An empty or null list, or a failed confirmation, goes
	 * straight to the next screen with newTptn false.
	 */
	private void getFreeTptn() {
		app.getTextPlusAPI().getTptnPhoneNumbersForAreacode(
				null,
				new ListCallback<TptnPhoneNumber>() {
					@Override
					public void callback(List<TptnPhoneNumber> list) {
						if (!(list == null || list.isEmpty())) {
							TptnPhoneNumber tptn = list.get(0);
							app.getTextPlusAPI().confirmTPTNPhoneNumber(
									tptn.value, new SimpleCallback() {
										@Override
										public void callback(Boolean success) {
											if (success) {
												app.getTextPlusAPI()
														.createMtu(
																MtuType.TPTN_UPGRADE,
																false,
																true,
																false,
																new SimpleCallback() {
																	@Override
																	public void callback(
																			Boolean success) {
																		enrollVoiceCallService(true);
																	}
																});
											} else {
												gotoNextActivity(false);
											}
										}
									});
						} else {
							gotoNextActivity(false);
						}
					}
				});
	}

	/**
	 * Skips the enrolment request when the voice preference is already enabled. A failed enrolment
	 * still navigates on and carries newTptn through.
	 */
	private void enrollVoiceCallService(final boolean newTptn) {
		if (app.getUserPrefs().getVoiceEnabled()) {
			registerVoiceDevice(newTptn);
		} else {
			app.getTextPlusAPI().enrollVoiceCallService(new SimpleCallback() {
				@Override
				public void callback(Boolean success) {
					if (success) {
						registerVoiceDevice(newTptn);
					} else {
						gotoNextActivity(newTptn);
					}
				}
			});
		}
	}

	/**
	 * Navigation happens whether or not device registration succeeds.
	 */
	private void registerVoiceDevice(final boolean newTptn) {
		app.getTextPlusAPI().registerVoiceDevice(
				new SimpleCallback() {
					@Override
					public void callback(Boolean success) {
						gotoNextActivity(newTptn);
					}
				});
	}

	/**
	 * Closes the progress dialog and picks the destination. If a number was just claimed, the
	 * device has no telephony and there is no nextIntent, this screen is replaced by the Tptn
	 * screen with this activity's extras. Otherwise the app pops to nextIntent if there is one, or
	 * else to the home screen's people tab, with one flag telling it whether the country is
	 * Canada.
	 */
	private void gotoNextActivity(boolean newTptn) {
		registeringDialog.dismiss();
		if (newTptn && !app.hasTelephony() && nextIntent == null) {
			setActivity(BaseTptnFragment.getIntent(this, false, false).putExtras(getIntent().getExtras()));
		} else if (nextIntent == null)
				popToActivity(ActivityHelper.getHomeIntent(this,
						HomeTabTag.PEOPLE_TAB, false,
						getString(R.string.country_code_canada).equals(
									countryCode), false, false));
		else popToActivity(nextIntent);
	}

	/**
	 * Builds the launch intent for registration. The target class comes from the application, so
	 * the concrete subclass is started. The extra keys are the ones onCreate reads, and an empty
	 * username or password is not prefilled.
	 */
	public static Intent getIntent(Context context, String username,
			String password, Intent nextIntent) {
		Intent intent = new Intent(context, BaseApp.getBaseApplication()
				.getRegisterActivityClass());
		intent.putExtra("registeractivity.username", username);
		intent.putExtra("password", password);
		intent.putExtra(INTENT_NEXT_INTENT,
				nextIntent);

		return intent;
	}
}
