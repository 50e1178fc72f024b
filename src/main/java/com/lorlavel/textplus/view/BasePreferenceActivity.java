/*
 * Base for the app's preference screens. It tracks whether the screen is in the foreground, keeps
 * the App object current across lifecycle callbacks, and gives subclasses helpers for alerts, text
 * views, the soft keyboard and navigation. Navigation comes in three forms: push starts a screen
 * on top of this one, set replaces this one, and pop finishes this one with a result, optionally
 * after clearing back to an earlier screen. On resume the time since the app was last active is
 * captured, and the first focus gain afterwards may push InitActivity's return-from-idle intent.
 * Anonymous users are gated by checkAnonymousLogin, whose dialog buttons are handled by the
 * package's click listener classes.
 */
package com.lorlavel.textplus.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.textplus.service.BackgroundPullService;
import com.lorlavel.textplus.view.startup.InitActivity;
import com.lorlavel.tplib.util.Objects;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

public abstract class BasePreferenceActivity extends PreferenceActivity {
    /**
     * Unit sizes used by convertDuration and the live usage limit: 60000 ms is one minute, 3600000
     * one hour and 86400000 one day.
     */
    private static final long MILLIS_IN_ONE_MINUTE = 60000;
    private static final long MILLIS_IN_ONE_HOUR = 3600000;
    private static final long MILLIS_IN_ONE_DAY = 86400000;
    /**
     * Time since the app was last active after which resuming goes back through InitActivity.
     */
    private static final int HCONF_IDLE_TIMEOUT = 300000;
    private static final long ANONYMOUS_USAGE_DURATION_MILLIS_QA = 600000; // 10min
    private static final long ANONYMOUS_USAGE_DURATION_MILLIS_LIVE = 3 * MILLIS_IN_ONE_DAY; // 3 days
    /**
     * Set to false, so the expired dialog in checkAnonymousLogin appears only once the usage limit
     * is reached; true would show it to every anonymous user.
     */
    private static final boolean FORCED_REGISTRATION = false;
    /**
     * Set in onCreate from App.from; dialogs and lifecycle callbacks read user prefs through it,
     * so it must not be used before onCreate.
     */
    protected App app;
    /**
     * True from onCreate, onResume or onActivityResult until onPause; alerts are shown only while
     * it is true, so none are raised on a paused screen.
     */
    private boolean isActive;
    /**
     * Set only in onResume and cleared by every other lifecycle callback and by
     * onWindowFocusChanged, so the idle check runs at most on the first focus gain after a resume.
     */
    private boolean justResumed;
    /**
     * Milliseconds since the app was last active, read in onResume before this screen marks the
     * app active again.
     */
    private long justResumedTime;

    public App getApp() {
        return app;
    }

    public final boolean isActive() {
        return isActive;
    }

    /**
     * Returns the installed package's version name, or an empty string when the package manager
     * cannot find this package.
     */
    public String getVersionName() {
        String s = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            s = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the empty version name
        }
        return s;
    }

    public void setApplicationIconBadgeNumber(long number) {
        // no-op here
    }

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

    /**
     * Returns null when no view has this id; the id must belong to a TextView or a subclass, or
     * the cast throws.
     */
    public String getTextFromId(int id) {
        TextView textView;
        textView = (TextView) this.findViewById(id);
        return textView == null ? null : textView.getText().toString();
    }

    /**
     * Does not reset visibility of the text view.
     */
    public void setTextById(int id, CharSequence text) {
        setTextById(id, text, false);
    }

    /**
     * @param viewVisibility Reset the visibility of the text view.
     *                       Set the visibility to View.GONE if text is null or empty.
     *                       Otherwise, set to View.VISIBLE
     */
    public void setTextById(int id, CharSequence text, boolean viewVisibility) {
        TextView textView;
        textView = (TextView) this.findViewById(id);
        if (textView != null) {
            // An Editable buffer, as in an EditText, is cleared and refilled in place so the same
            // object is kept; null text becomes an empty string there.
            CharSequence c = textView.getText();
            if (c instanceof Editable) {
                ((Editable) c).clear();
                ((Editable) c).append(text == null ? "" : text);
            } else {
                textView.setText(text);
            }
            // Only when asked: null or empty text hides the view with GONE, anything else shows
            // it.
            if (viewVisibility)
                textView.setVisibility(Objects.isNullOrEmpty(text) ?
                        View.GONE : View.VISIBLE);
        }
    }

    public void showNetworkErrorAlert() {
        showAlert(R.string.network_error_title, 0);
    }

    /**
     * A zero title or message id leaves that part out; nothing is shown while the screen is not
     * active.
     */
    public void showAlert(int title, int message) {
        if (isActive()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(BasePreferenceActivity.this);
            if (title != 0) {
                alert.setTitle(title);
            }

            if (message != 0) {
                alert.setMessage(message);
            }

            alert.setPositiveButton(android.R.string.ok, null);
            alert.show();
        }
    }

    public void showAlert(int title, int message, String formatString) {
        if (isActive()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(BasePreferenceActivity.this);
            if (title != 0) {
                alert.setTitle(title);
            }

            if (message != 0) {
                // The message resource is used as a format pattern with formatString as its only
                // argument.
                String text = String.format(getString(message), formatString);
                alert.setMessage(text);
            }

            alert.setPositiveButton(android.R.string.ok, null);
            alert.show();
        }
    }

    public void showAlertAndPopActivity(int title, int message) {
        if (isActive()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(BasePreferenceActivity.this);
            if (title != 0) {
                alert.setTitle(title);
            }

            if (message != 0) {
                alert.setMessage(message);
            }

            alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    popActivity();
                }
            });
            // Not cancelable, so the only way out is OK, which finishes this screen with
            // RESULT_CANCELED through popActivity.
            alert.setCancelable(false);
            alert.show();
        }
    }

    /**
     * Does nothing for a null view; hiding needs the view's window token, so the view should be
     * attached to a window.
     */
    public void setSoftKeyboardVisible(View view, boolean visible) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Unlike showAlert this is not gated on isActive. OK opens the stored upgrade URI only when it
     * is not blank; Cancel turns the app's upgrade alert flag off, which checkIfUpgradeNeeded
     * reads before showing this again.
     */
    public void showUpgradeAlert() {
        AlertDialog.Builder upgradeAlert = new AlertDialog.Builder(BasePreferenceActivity.this);
        upgradeAlert.setTitle(R.string.upgrade_title);
        upgradeAlert.setMessage(R.string.upgrade_message);
        upgradeAlert.setPositiveButton(R.string.upgrade_ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (StringUtils.isNotBlank(app.getUserPrefs().getUpgradeUri())) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(app.getUserPrefs().getUpgradeUri()));
                            startActivity(myIntent);
                        }
                    }
                });
        upgradeAlert.setNegativeButton(R.string.upgrade_cancel_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        app.setEnableUpgradeAlert(Boolean.FALSE);
                    }
                });
        upgradeAlert.show();
    }

    protected boolean displayAds() {
        return false;
    }

    /**
     * A non-null ListView always passes the instanceof test, so this only guards against a missing
     * list.
     */
    protected void setViewsEnabled(boolean isEnabled) {
        ListView parent = getListView();
        if (parent instanceof ViewGroup)
            setViewsEnabled(parent, isEnabled);
    }

    /**
     * Recurses depth first; only leaf views are enabled or disabled, while the containing groups
     * keep their own state.
     */
    private void setViewsEnabled(ViewGroup parent, boolean isEnabled) {
        final int len = parent.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof ViewGroup)
                setViewsEnabled((ViewGroup) view, isEnabled);
            else if (view != null)
                view.setEnabled(isEnabled);
        }
    }

    /**
     * Here this finishes only this screen, with RESULT_CANCELED.
     */
    public void popAllActivities() {
        popActivity();
    }

    public void setActivity(Class<? extends Activity> activityClass) {
        setActivity(activityClass, null);
    }

    public void setActivity(Class<? extends Activity> activityClass, Bundle b) {
        Intent intent = new Intent(this, activityClass);
        if (b != null)
            intent.putExtras(b);
        setActivity(intent);
    }

    /**
     * Replaces this screen: the target starts and this one finishes, so Back does not return here.
     */
    public void setActivity(Intent intent) {
        startActivityForResult(intent, 0);
        finish();
    }

    public void popToActivity(Class<? extends Activity> activityClass) {
        popToActivity(activityClass, null);
    }

    public void popToActivity(Class<? extends Activity> activityClass, Bundle b) {
        Intent intent = new Intent(this, activityClass);
        if (b != null)
            intent.putExtras(b);
        popToActivity(intent, true);
    }

    public void popToActivity(Intent intent) {
        popToActivity(intent, false);
    }

    /**
     * CLEAR_TOP finishes any screens above an existing instance of the target, and SINGLE_TOP
     * hands that instance the intent instead of creating a new one; this screen then finishes. The
     * class-based overloads pass true for the zoom animation, the intent-only overload false.
     */
    public void popToActivity(Intent intent, boolean zoomTransition) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 0);
        finish();
        if (zoomTransition)
            doZoomTransition(this);
    }

    public void pushActivity(Class<? extends Activity> activityClass) {
        pushActivity(activityClass, null, 0);
    }

    public void pushActivity(Class<? extends Activity> activityClass, int requestCode) {
        pushActivity(activityClass, null, requestCode);
    }

    public void pushActivity(Class<? extends Activity> activityClass, Bundle b) {
        pushActivity(activityClass, b, 0);
    }

    public void pushActivity(Class<? extends Activity> activityClass, Bundle b, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        if (b != null)
            intent.putExtras(b);
        pushActivity(intent, requestCode);
    }

    /**
     * Pushing keeps this screen on the back stack; the default request code is 0.
     */
    public void pushActivity(Intent intent) {
        startActivityForResult(intent, 0);
    }

    public void pushActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * With no data the result is RESULT_CANCELED, while a Bundle alone means RESULT_OK.
     */
    public void popActivity() {
        popActivity(null, RESULT_CANCELED);
    }

    public void popActivity(Bundle b) {
        popActivity(b, RESULT_OK); // defaults to RESULT_OK
    }

    public void popActivity(int resultCode) {
        popActivity(null, resultCode);
    }

    /**
     * A null Bundle sets only the code; otherwise the extras go back in a new Intent. finish
     * follows either way.
     */
    public void popActivity(Bundle b, int resultCode) {
        if (b == null) {
            setResult(resultCode);
        } else {
            Intent i = new Intent();
            i.putExtras(b);
            setResult(resultCode, i);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = App.from(this);
        isActive = true;
        justResumed = false;
        // Starts the background pull service on every screen creation, and the volume keys then
        // adjust the notification stream while this screen is shown.
        startService(new Intent(this, BackgroundPullService.class));
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

        // Runs after app is set, since the upgrade check reads the app's flag and prefs.
        checkIfUpgradeNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        justResumed = false;
        App.analyticsSessionStart(BasePreferenceActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // onActivityResult arrives before onResume, so marking the screen active here lets result
        // handlers show alerts.
        super.onActivityResult(requestCode, resultCode, intent);
        // reset activity active state
        isActive = true;
    }

    private void checkForIdleTimeout() {
        // Example: six minutes idle gives 360000 ms, which meets the 300000 ms limit and pushes
        // the return-from-idle intent; four minutes gives 240000 ms and does nothing.
        if (justResumed && justResumedTime >= HCONF_IDLE_TIMEOUT) {
            pushActivity(InitActivity.getReturnFromIdleIntent(this));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The idle check must run before justResumed is cleared below; the splash link flag is
        // reset on each focus gain.
        if (hasFocus) {
            checkForIdleTimeout();
            app.getUserPrefs().edit().setSplashLinkClicked(false).commit();
        }
        justResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        justResumed = true;
        justResumedTime = app.getUserPrefs().getTimeSinceAppActive().getMillis();

        // The app is marked active and this becomes its current screen; onPause reverses both.
        isActive = true;
        app.setCurrentActivity(this);
        app.getUserPrefs().edit().setAppActive(true).commit();

        // Checked on every resume; the alert needs isActive, which was set just above.
        if (!app.isInternetAvailable()) {
            showAlert(R.string.network_error_title, R.string.network_error_changes_not_saved);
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

        // Cleared first, so alerts requested while paused are dropped.
        isActive = false;
        justResumed = false;
        app.getUserPrefs().edit().setAppActive(false).commit();
        app.clearCurrentActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        justResumed = false;
        App.analyticsSessionStop(BasePreferenceActivity.this);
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
        if (app.getUserPrefs().isLoggedIn()) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        // The live server allows three days, any other server ten minutes.
        long limit = app.isDefaultServer() ? ANONYMOUS_USAGE_DURATION_MILLIS_LIVE : ANONYMOUS_USAGE_DURATION_MILLIS_QA;
        long used = app.getUserPrefs().getAnonymousUsageMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.anonymous_usage_title);
        // Example: on the live server with 3 days used, used equals limit, so the expired dialog
        // is shown.
        if (FORCED_REGISTRATION || used >= limit) {
            // This dialog cannot be cancelled: Register goes to settings and Exit finishes the
            // screen; onSuccess is never run.
            builder.setMessage(R.string.anonymous_usage_expired)
                    .setPositiveButton(R.string.anonymous_usage_register, new SettingsRedirectClickListener(this))
                    .setNegativeButton(R.string.anonymous_usage_exit, new ExitClickListener(this))
                    .setCancelable(false);
        } else {
            // Example: on the live server with 2 days used, 86400000 ms is left, formatted as "1
            // more day". Back can cancel this dialog without running onSuccess; only Later runs
            // it.
            builder.setMessage(getString(R.string.anonymous_usage_left, convertDuration(limit - used, true)))
                    .setPositiveButton(R.string.anonymous_usage_register, new SettingsIntentClickListener(this))
                    .setNegativeButton(R.string.anonymous_usage_later, new LaterClickListener(this, onSuccess));
        }
        builder.show();
    }

    /**
     * Picks the largest non-zero unit and rounds to it: adding 12 hours before dividing by a day
     * rounds days, adding 30 minutes rounds hours, and minutes are floored but never below one.
     * Example: 11 h 59 min gives 0 days and then 12 hours, 12 h exactly gives 1 day, and 59
     * seconds gives 1 minute.
     */
    private String convertDuration(long elapsedTimeMillis, boolean displayMoreInRange) {
        String value;
        int days = (int) ((MILLIS_IN_ONE_HOUR * 12 + elapsedTimeMillis)
                / MILLIS_IN_ONE_DAY);
        if (days > 0) {
            value = days + (displayMoreInRange ? " more " : " ") +
                    (days == 1 ? "day" : "days");
        } else {
            int hours = (int) ((MILLIS_IN_ONE_MINUTE * 30 + elapsedTimeMillis)
                    / MILLIS_IN_ONE_HOUR);
            if (hours > 0) {
                value = hours + (displayMoreInRange ? " more " : " ") +
                        (hours == 1 ? "hour" : "hours");
            } else {
                int minutes = Math.max(1, (int) (elapsedTimeMillis
                        / MILLIS_IN_ONE_MINUTE));
                value = minutes + (displayMoreInRange ? " more " : " ") +
                        (minutes == 1 ? "minute" : "minutes");
            }
        }
        return value;
    }

    /**
     * A null scheme matches neither value, so a launch without a data URI returns false.
     */
    protected boolean isSMSIntent() {
        return "sms".equals(getIntent().getScheme()) ||
                "smsto".equals(getIntent().getScheme());
    }

    protected boolean isTextPlusIntent() {
        return "tp".equals(getIntent().getScheme());
    }

    /**
     * Compares against getVersionName, which is empty if the package lookup failed.
     */
    protected void checkIfUpgradeNeeded() {
        if (app.isEnableUpgradeAlert()
                && app.getUserPrefs().isOlderThanUpgradeVersion(getVersionName())) {
            showUpgradeAlert();
        }
    }

    /**
     * Looks up overridePendingTransition(int, int) by reflection and swallows any exception, so a
     * failed lookup or call only skips the animation.
     */
    public static void doTransition(Activity activity, int enter, int exit) {
        try {
            Method method = activity.getClass().getMethod("overridePendingTransition",
                    new Class[]{Integer.TYPE, Integer.TYPE});
            method.invoke(activity, new Object[]{enter, exit});
        } catch (Exception ex) {
            // no-op
        }
    }

    public static void doZoomTransition(Activity activity) {
        doTransition(activity, R.anim.zoom_enter, R.anim.zoom_exit);
    }
}
