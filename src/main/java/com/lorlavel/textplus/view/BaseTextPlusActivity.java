/*
 * Base class for the app's screens. onCreate binds the App, starts BackgroundPullService and may
 * offer an upgrade. isActive is true between create, resume or an activity result and the next
 * onPause, and the alert helpers check it first. onResume records how long the app was inactive,
 * and the first focus gain afterwards uses that to decide whether to send the user to
 * InitActivity's return-from-idle screen; every other lifecycle callback clears that pending
 * check. setContentView also hooks up the ad container, and checkAnonymousLogin gates signed-out
 * users behind a time allowance.
 */
package com.lorlavel.textplus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.AndroidRuntimeException;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.textplus.service.BackgroundPullService;
import com.lorlavel.textplus.view.startup.InitActivity;
import com.lorlavel.tplib.BaseActivity;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.util.Objects;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseTextPlusActivity extends BaseActivity {

	/**
	 * When true, checkAnonymousLogin shows the expired, non-cancelable dialog to every signed-out
	 * user, whatever their usage time.
	 */
	private static final boolean FORCED_REGISTRATION = false;

	/**
	 * Milliseconds of app inactivity after which coming back to a screen goes to InitActivity:
	 * 300000 ms is 5 minutes.
	 */
	private static final int HCONF_IDLE_TIMEOUT = 300000;

	private static final long MILLIS_IN_ONE_MINUTE = 60 * 1000;
	private static final long MILLIS_IN_ONE_HOUR = 60 * MILLIS_IN_ONE_MINUTE;
	private static final long MILLIS_IN_ONE_DAY = 24 * MILLIS_IN_ONE_HOUR;
	/**
	 * Allowance on the default server, 3 × 86,400,000 = 259,200,000 ms; the 600,000 ms value below
	 * applies to any other server.
	 */
	private static final long ANONYMOUS_USAGE_DURATION_MILLIS_LIVE = 3 * MILLIS_IN_ONE_DAY;
	private static final long ANONYMOUS_USAGE_DURATION_MILLIS_QA = 10 * MILLIS_IN_ONE_MINUTE;

	private View adContainer;

	protected App app;

	/**
	 * Set by onCreate, onResume and onActivityResult and cleared in onPause; while it is false the
	 * alert helpers show nothing.
	 */
	private boolean isActive;

	/**
	 * Set only in onResume and cleared by every other lifecycle callback and by the next
	 * window-focus change, so checkForIdleTimeout acts only on the focus gain that directly
	 * follows a resume.
	 */
	private boolean justResumed;
	private long justResumedTime;

	/**
	 * Gets menu creation, item selection and onPostCreate before the platform defaults; when it
	 * returns true for a menu call, the superclass call is skipped.
	 */
	final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);

	/**
	 * The view last passed to setContentView; setViewsEnabled walks this tree.
	 */
	private View contentView;
	
	public App getApp() {
		return app;
	}

	public final boolean isActive() {
		return isActive;
	}
	/**
	 * Returns the {@link ActivityHelper} object associated with this activity.
	 */
	protected ActivityHelper getActivityHelper() {
		return mActivityHelper;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mActivityHelper.onCreateOptionsMenu(menu) || super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mActivityHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	public String getVersionName() {
		String s = StringUtils.EMPTY;
		try {
			// If the package lookup fails, the result stays the empty string, and
			// checkIfUpgradeNeeded passes that on as the version.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			s = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return s;
	}

	public void setApplicationIconBadgeNumber(long number) {}

	public int getScreenWidth() {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		return d.getWidth();
	}

	public int getScreenHeight() {
		WindowManager w = getWindowManager();
		Display d = w.getDefaultDisplay();
		return d.getHeight();
	}

	public String getTextFromId(int textId) {
		TextView textView = (TextView) findViewById(textId);
		// Null when the layout has no view with this id; a view with the id that is not a TextView
		// fails the cast.
		return (textView == null) ? null : textView.getText().toString();
	}

	public void setTextById(int textId, CharSequence text) {
		setTextById(textId, text, false);
	}

	public void setTextById(int textId, CharSequence text, boolean setVisibility) {
		TextView textView = (TextView) findViewById(textId);
		if (textView != null) {
			CharSequence c = textView.getText();
			// Text held in an Editable, as an EditText's is, is cleared and refilled in place
			// rather than replaced; a null text leaves it empty.
			if (c instanceof Editable) {
				((Editable) c).clear();
				if (text != null) {
					((Editable) c).append(text);
				}
			} else {
				textView.setText(text);
			}
			if (setVisibility) {
				// The view is GONE when Objects.isNullOrEmpty reports the text as empty, otherwise
				// VISIBLE.
				textView.setVisibility(Objects.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
			}
		}
	}

	public void showNetworkErrorAlert() {
		showAlert(R.string.network_error_title, 0);
	}

	/**
	 * A zero id leaves out the title or the message; a paused screen raises no dialog.
	 */
	public void showAlert(int titleId, int messageId) {
		if (isActive()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			if (titleId != 0) {
				alert.setTitle(titleId);
			}
			if (messageId != 0) {
				alert.setMessage(messageId);
			}
			alert.setPositiveButton(android.R.string.ok, null);
			alert.show();
		}
	}

	public void showAlert(int titleId, int messageId, String replacement) {
		if (isActive()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			if (titleId != 0) {
				alert.setTitle(titleId);
			}
			if (messageId != 0) {
				// The message resource is used as a format string filled with replacement.
				String text = String.format(getString(messageId), replacement);
				alert.setMessage(text);
			}
			alert.setPositiveButton(android.R.string.ok, null);
			alert.show();
		}
	}

	public void showAlertAndPopActivity(int titleId, int messageId) {
		if (isActive()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			if (titleId != 0) {
				alert.setTitle(titleId);
			}
			if (messageId != 0) {
				alert.setMessage(messageId);
			}
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					popActivity();
				}
			});
			// Not cancelable, so OK is the only way out, and it always pops this activity.
			alert.setCancelable(false);
			alert.show();
		}
	}

	public void setSoftKeyboardVisible(View view, boolean visible) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (visible) {
				// A null view does nothing; hiding uses the view's window token, so the view must
				// be attached.
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			} else {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public void showUpgradeAlert() {
		AlertDialog.Builder upgradeAlert = new AlertDialog.Builder(this);
		upgradeAlert.setTitle(R.string.upgrade_title);
		upgradeAlert.setMessage(R.string.upgrade_message);
		upgradeAlert.setPositiveButton(R.string.upgrade_ok_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing opens when no upgrade URI is stored; the dialog still closes.
				if (StringUtils.isNotBlank(app.getUserPrefs().getUpgradeUri())) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUserPrefs().getUpgradeUri()));
					startActivity(myIntent);
				}
			}
		});
		upgradeAlert.setNegativeButton(R.string.upgrade_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Turns off the flag that checkIfUpgradeNeeded reads, so later screens stop
				// offering the upgrade.
				app.setEnableUpgradeAlert(Boolean.FALSE);
			}
		});
		upgradeAlert.show();
	}

	@Override
	public void setContentView(int layoutResId) {
		// Inflated without a parent and passed to the View overload, so contentView and the ad
		// container are set up on this path too.
		setContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentView = view;

		// Looked up only after super.setContentView installs the new layout; null when the layout
		// has no ad_container.
		adContainer = findViewById(R.id.ad_container);
		// Check to see if we should show an ad
		if (displayAds()) {
			Ads.insertAd(this, adContainer);
		}
	}

	public void refreshAd() {
		if (displayAds()) {
			Ads.refreshAd(this, adContainer);
		}
	}

	protected boolean displayAds() {
		return app.displayAds();
	}

	public View getContentView() {
		return this.contentView;
	}

	protected void setViewsEnabled(boolean enable) {
		View parent = getContentView();
		if (parent instanceof ViewGroup) {
			setViewsEnabled((ViewGroup) parent, enable);
		}
	}

	/**
	 * Recurses through nested groups and toggles only leaf views; the containers themselves keep
	 * their enabled state.
	 */
	private void setViewsEnabled(ViewGroup parent, boolean enable) {
		int len = parent.getChildCount();
		for (int i = 0; i < len; i++) {
			View view = parent.getChildAt(i);
			if (view instanceof ViewGroup) {
				setViewsEnabled((ViewGroup) view, enable);
			} else {
				if (view != null) {
					view.setEnabled(enable);
				}
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActivityHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		app = App.from(this);
		isActive = true;
		justResumed = false;

		//Progress bar drawn to titlebar
		try {
			// Must run before content is added, or the platform throws AndroidRuntimeException;
			// that case is ignored and creation goes on without the title-bar progress feature.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}catch (AndroidRuntimeException are) {}

		// Every screen creation sends a start request; further requests reach the already running
		// service.
		startService(new Intent(this, BackgroundPullService.class));
		checkIfUpgradeNeeded();
	}

	@Override
	protected void onStart() {
		super.onStart();
		justResumed = false;

		App.analyticsSessionStart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isActive = true;
	}

	private void checkForIdleTimeout() {
		// Fires only on a screen other than InitActivity, only on the focus gain right after
		// onResume, when at least 5 minutes passed since the app was active and no splash-link
		// click is recorded.
		if (!(this instanceof InitActivity) && justResumed &&
				(justResumedTime >= HCONF_IDLE_TIMEOUT) && !app.getUserPrefs().getSplashLinkClicked()) {
			pushActivity(InitActivity.getReturnFromIdleIntent(this));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshAd();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			checkForIdleTimeout();
			// Cleared after the check, so a recorded splash-link click skips only one idle check.
			app.getUserPrefs().edit().setSplashLinkClicked(false).commit();
		}

		justResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		justResumed = true;
		// Read before the window regains focus, so onWindowFocusChanged judges the gap as it stood
		// at this resume.
		justResumedTime = app.getUserPrefs().getTimeSinceAppActive().getMillis();
		isActive = true;
		app.setCurrentActivity(this);
		// Stored in user prefs and set back to false in onPause.
		app.getUserPrefs().edit().setAppActive(true).commit();

		// Check to see if we should show an ad
		if (displayAds()) {
			Ads.refreshAd(this, adContainer);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		justResumed = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
		justResumed = false;
		app.getUserPrefs().edit().setAppActive(false).commit();
		app.clearCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		justResumed = false;

		App.analyticsSessionStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		justResumed = false;
	}

	/**
	 * A signed-in user goes on at once. Anyone else may use the app for a limited time from the
	 * first use (3 days on the live server, 10 minutes on others): within it a reminder tells the
	 * time left and Later goes on; after it the user can only register in the settings or exit.
	 */
	public void checkAnonymousLogin(final Runnable onSuccess) {
		// Signed-in users skip the dialog; onSuccess may be null.
		if (app.getUserPrefs().isLoggedIn()) {
			if (onSuccess != null) {
				onSuccess.run();
			}
			return;
		}
		long limit = app.isDefaultServer() ? ANONYMOUS_USAGE_DURATION_MILLIS_LIVE : ANONYMOUS_USAGE_DURATION_MILLIS_QA;
		long used = app.getUserPrefs().getAnonymousUsageMillis();
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.anonymous_usage_title);
		// Once expired, the dialog cannot be cancelled, which leaves only register or exit.
		if (FORCED_REGISTRATION || used >= limit) {
			builder.setMessage(R.string.anonymous_usage_expired)
					.setPositiveButton(R.string.anonymous_usage_register, new SettingsClickListener(this))
					.setNegativeButton(R.string.anonymous_usage_exit, new ExitClickListener(this))
					.setCancelable(false);
		} else {
			// Example: 2 days 6 hours used of the 3-day live allowance leaves 18 hours, which
			// convertDuration rounds to "1 more day". Only the Later listener receives onSuccess,
			// so closing this dialog with Back does not run it from here.
			builder.setMessage(getString(R.string.anonymous_usage_left, convertDuration(limit - used, true)))
					.setPositiveButton(R.string.anonymous_usage_register, new SettingsDialogClickListener(this))
					.setNegativeButton(R.string.anonymous_usage_later, new LaterClickListener(this, onSuccess));
		}
		builder.show();
	}

	/**
	 * Rounds to the nearest day, then to the nearest hour, otherwise gives whole minutes with a
	 * floor of 1; more inserts "more". Examples: 36 h gives (36+12)/24 = 2 days; 11 h gives 0 days
	 * and so 11 hours; 30 min gives (30+30)/60 = 1 hour; 10 s gives 1 minute.
	 */
	private String convertDuration(long elapsedTimeMillis, boolean more) {
		int days = (int) ((elapsedTimeMillis + (MILLIS_IN_ONE_DAY / 2)) / MILLIS_IN_ONE_DAY);
		if (days > 0) {
			String d = days + " ";
			d += (more) ? "more " : "";
			d += (days == 1) ? "day" : "days";
			return d;
		}

		int hours = (int) ((elapsedTimeMillis + (MILLIS_IN_ONE_HOUR / 2)) / MILLIS_IN_ONE_HOUR);
		if (hours > 0) {
			String h = hours + " ";
			h += (more) ? "more " : "";
			h += (hours == 1) ? "hour" : "hours";
			return h;
		}

		int minutes = Math.max(1, (int) (elapsedTimeMillis / MILLIS_IN_ONE_MINUTE));
		String m = minutes + " ";
		m += (more) ? "more " : "";
		m += (minutes == 1) ? "minute" : "minutes";
		return m;
	}

	protected boolean isSMSIntent() {
		// getScheme may return null; equals on the literal then simply returns false.
		return "sms".equals(getIntent().getScheme()) || "smsto".equals(getIntent().getScheme());
	}

	protected boolean isTextPlusIntent() {
		return "tp".equals(getIntent().getScheme());
	}

	protected void checkIfUpgradeNeeded() {
		// Runs from onCreate whether or not the screen is active; it is skipped for InitActivity
		// and once the user has declined in the upgrade dialog.
		if (app.isEnableUpgradeAlert() && !(this instanceof InitActivity) &&
				app.getUserPrefs().isOlderThanUpgradeVersion(getVersionName()))
		{
			showUpgradeAlert();
		}
	}
}
