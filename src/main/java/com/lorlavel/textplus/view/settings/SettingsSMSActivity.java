/*
 * Shows the text-messaging settings screen, loading its preferences from XML and writing changes
 * into UserPrefs. It also lets the user choose an SMS limit, an MMS limit and an MMS size limit
 * through number-picker dialogs. Clicking one of the three limit preferences calls showDialog with
 * that preference's dialog id. onCreateDialog builds the dialog once, with a picker and a Set
 * button that commits the value and refreshes the summary. onPrepareDialog then resets the
 * picker's range and current value before each showing. Each summary is the stored number followed
 * by a unit string.
 */
package com.lorlavel.textplus.view.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BasePreferenceActivity;
import com.lorlavel.textplus.view.SoundManager;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.model.UserPrefs;
import com.lorlavel.tplib.widget.NumberPicker;

public class SettingsSMSActivity extends BasePreferenceActivity {

	/**
	 * These bounds are applied to all three pickers in onPrepareDialog, including the MMS size
	 * picker, so every limit can range from 1 to 999.
	 */
	private static final int MESSAGE_LIMIT_MIN = 1;
	private static final int MESSAGE_LIMIT_MAX = 999;
	
	/**
	 * Managed dialog ids passed to showDialog and switched on in onCreateDialog and
	 * onPrepareDialog; they must stay distinct or one dialog would be built or prepared as
	 * another.
	 */
	private static final int DIALOG_SMS_LIMIT = 0;
	private static final int DIALOG_MMS_LIMIT = 1;
	private static final int DIALOG_MMS_SIZE_LIMIT = 2;

	/**
	 * Kept as fields so the Set button callbacks built in onCreateDialog can update the matching
	 * summary after a value is committed.
	 */
	private Preference smsLimit, mmsLimit, mmsSizeLimit;
	/**
	 * Closed and set to null in onPause; the null check there allows it to be unset.
	 */
	private SoundManager sounds;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings_sms);

		// Only the METRO_PCS market build replaces the screen title; every other market keeps the
		// title from the manifest or layout.
		if (app.getMarket() == BaseApp.AndroidMarket.METRO_PCS) {
			setTitle(R.string.settings_sms_settings_title_metro);
		}
		
		// onCreate attaches the change listener to this checkbox, so toggling it is written to
		// UserPrefs at once.
		Preference deleteOld = findPreference(getString(R.string.sms_pref_checkbox_delete_old));
		deleteOld
				.setOnPreferenceChangeListener(onPreferenceChangeListener);

		smsLimit = findPreference(getString(R.string.sms_pref_screen_sms_limit));
		// The summary joins the stored number with a unit string; a stored SMS limit of 50 shows
		// as 50 followed by the settings_msg_per text.
		smsLimit
				.setSummary(App.from(this).getUserPrefs().getSMSLimit()
						+ getString(R.string.settings_msg_per));
		smsLimit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_SMS_LIMIT);
				// Returning true marks the click as handled, so the framework takes no further
				// default action.
				return true;
			}});

		mmsLimit = findPreference(getString(R.string.sms_pref_screen_mms_limit));
		mmsLimit
				.setSummary(App.from(this).getUserPrefs().getMMSLimit()
						+ getString(R.string.settings_msg_per));
		mmsLimit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_MMS_LIMIT);
				return true;
			}});

		mmsSizeLimit = findPreference(getString(R.string.sms_pref_screen_mms_size_limit));
		mmsSizeLimit
				.setSummary(App.from(this).getUserPrefs().getMMSSizeLimit()
						+ getString(R.string.settings_mms_size));
		mmsSizeLimit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog(DIALOG_MMS_SIZE_LIMIT);
				return true;
			}});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (sounds != null)
			sounds.close();
		
		sounds = null;
	}
	
	/**
	 * Maps the key of a changed checkbox to the matching UserPrefs setter and commits immediately.
	 * Boolean.TRUE == newValue is a reference comparison, so the stored value is true only when
	 * newValue is the Boolean.TRUE instance.
	 */
	private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final String key = preference.getKey();

			// A preference without a key cannot be matched; returning false tells the framework to
			// reject the change.
			if (key == null)
				return false;

			final UserPrefs userPrefs = app.getUserPrefs();
			
			if (getString(R.string.sms_pref_checkbox_delete_old)
					.equals(key)) {
				userPrefs.edit().setSMSDeleteOldMessage(
								Boolean.TRUE == newValue).commit();
			} else if (getString(R.string.sms_pref_checkbox_sms_delivery_reports).equals(key)) {
				userPrefs.edit().setSMSDeliveryReport(Boolean.TRUE == newValue).commit();
			} else if (getString(R.string.sms_pref_checkbox_mms_delivery_reports).equals(key)) {
				userPrefs.edit().setMMSDeliveryReport(Boolean.TRUE == newValue).commit();
			}

			// Returning true lets the preference framework also keep the new value; a key that
			// matches none of the three branches is accepted without any write to UserPrefs.
			return true;
		}
	};

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing of a managed dialog, after onCreateDialog on the first one.
		// The picker therefore shows the stored value even if the user moved it and pressed Cancel
		// last time.
		switch(id) {
		case DIALOG_SMS_LIMIT:
			NumberPicker np = (NumberPicker) dialog.findViewById(R.id.pref_num_picker);
			// The range is set here rather than in onCreateDialog. Because onPrepareDialog also
			// runs before the first showing, the first dialog still gets the 1 to 999 bounds.
			np.setRange(MESSAGE_LIMIT_MIN, MESSAGE_LIMIT_MAX);
			np.setCurrent(app.getUserPrefs().getSMSLimit());
			break;
		case DIALOG_MMS_LIMIT:
			np = (NumberPicker) dialog.findViewById(R.id.pref_num_picker);
			np.setRange(MESSAGE_LIMIT_MIN, MESSAGE_LIMIT_MAX);
			np.setCurrent(app.getUserPrefs().getMMSLimit());
			break;
		case DIALOG_MMS_SIZE_LIMIT:
			np = (NumberPicker) dialog.findViewById(R.id.pref_num_picker);
			np.setRange(MESSAGE_LIMIT_MIN, MESSAGE_LIMIT_MAX); 
			np.setCurrent(app.getUserPrefs().getMMSSizeLimit());
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An id that matches no case leaves this null, and null is returned.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_SMS_LIMIT:
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.number_picker_pref,
					(ViewGroup) findViewById(R.id.pref_num_picker_root));
			TextView tv = (TextView) layout
					.findViewById(R.id.pref_num_picker_message);
			tv.setText(R.string.settings_picker_message);
			final NumberPicker picker = (NumberPicker) layout
					.findViewById(R.id.pref_num_picker);
			// This only sets an initial value; onPrepareDialog sets the range and overwrites this
			// value before the dialog appears.
			picker.setCurrent(app.getUserPrefs().getSMSLimit());

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(R.string.settings_picker_sms_title);
			builder.setPositiveButton(R.string.settings_picker_set,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The picker value is committed first and then shown as the summary,
							// so the screen matches what was stored.
							app.getUserPrefs().edit().setSMSLimit(picker.getCurrent()).commit();
							smsLimit
									.setSummary(picker.getCurrent()
											+ getString(R.string.settings_msg_per));
						}
					});
			// A null listener makes Cancel just dismiss the dialog, leaving both the stored limit
			// and the summary unchanged.
			builder.setNegativeButton(android.R.string.cancel, null);

			dialog = builder.create();

			break;
		case DIALOG_MMS_LIMIT:
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.number_picker_pref,
					(ViewGroup) findViewById(R.id.pref_num_picker_root));
			tv = (TextView) layout.findViewById(R.id.pref_num_picker_message);
			tv.setText(R.string.settings_picker_message);
			final NumberPicker picker2 = (NumberPicker) layout
					.findViewById(R.id.pref_num_picker);
			picker2.setCurrent(app.getUserPrefs().getMMSLimit());

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setView(layout);
			builder2.setTitle(R.string.settings_picker_mms_title);
			builder2.setPositiveButton(R.string.settings_picker_set,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							app.getUserPrefs().edit().setMMSLimit(picker2.getCurrent()).commit();
							mmsLimit
									.setSummary(picker2.getCurrent()
											+ getString(R.string.settings_msg_per));
						}
					});
			builder2.setNegativeButton(android.R.string.cancel, null);

			dialog = builder2.create();

			break;
		case DIALOG_MMS_SIZE_LIMIT:
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.number_picker_pref,
					(ViewGroup) findViewById(R.id.pref_num_picker_root));
			tv = (TextView) layout.findViewById(R.id.pref_num_picker_message);
			// Unlike the two message-count dialogs, this case uses its own message text and its
			// own unit string (settings_mms_size) in the summary.
			tv.setText(R.string.settings_picker_mms_size_message);
			final NumberPicker picker3 = (NumberPicker) layout
					.findViewById(R.id.pref_num_picker);
			picker3.setCurrent(app.getUserPrefs().getMMSSizeLimit());

			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setView(layout);
			builder3.setTitle(R.string.settings_picker_mms_size_title);
			builder3.setPositiveButton(R.string.settings_picker_set,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							app.getUserPrefs().edit().setMMSSizeLimit(picker3.getCurrent()).commit();
							mmsSizeLimit.setSummary(picker3.getCurrent()
									+ getString(R.string.settings_mms_size));
						}
					});
			builder3.setNegativeButton(android.R.string.cancel, null);

			dialog = builder3.create();

			break;
		}

		return dialog;
	}
	
}
