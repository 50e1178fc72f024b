package com.lorlavel.tplib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.model.Contacts;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.model.UserPrefs;
import com.lorlavel.tplib.model.sms.SMSContacts;
import com.lorlavel.tplib.model.internal.cache.DownloadQueue;

/**
 * The old app's application object. It runs inside the current application: one instance wraps the
 * application context and is reached through {@link #from(Context)} or {@link #getBaseApplication()}.
 * It holds the user preferences, the backend API, analytics and the activity on screen.
 */
public class BaseApp extends ContextWrapper {

    /** Store the app was published in; some links and screens differ by store. */
    public enum AndroidMarket { DEFAULT, AMAZON, METRO_PCS }

    /** Push registration state of the device. */
    public enum C2DMState { UNREGISTERED, REGISTERING, REGISTERED }

    private static BaseApp instance;

    private UserPrefs userPrefs;
    private TextPlusAPI textPlusAPI;
    private Analytics analytics;
    private Activity currentActivity;
    private C2DMState c2dmState = C2DMState.UNREGISTERED;
    private DownloadQueue downloadQueue;
    private SMSContacts smsContacts;
    private Contacts contacts;

    protected BaseApp(Context base) {
        super(base);
    }

    /** The old app's object for this process, made on first use from the application context. */
    public static synchronized BaseApp from(Context context) {
        if (instance == null || instance.getBaseContext() != context.getApplicationContext()) {
            instance = new com.lorlavel.textplus.App(context.getApplicationContext());
        }
        return instance;
    }

    public static BaseApp getBaseApplication() {
        return instance;
    }

    public static boolean isKindleFire() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("Kindle");
    }

    public synchronized UserPrefs getUserPrefs() {
        if (userPrefs == null) {
            userPrefs = new UserPrefs(this);
        }
        return userPrefs;
    }

    public synchronized TextPlusAPI getTextPlusAPI() {
        if (textPlusAPI == null) {
            textPlusAPI = new TextPlusAPI(this);
        }
        return textPlusAPI;
    }

    public synchronized Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics(this);
        }
        return analytics;
    }

    public void analyticsEvent(String category, String action) {
        getAnalytics().trackEvent(category, action);
    }

    public synchronized Contacts getContacts() {
        if (contacts == null) {
            contacts = new Contacts(this);
        }
        return contacts;
    }

    public synchronized SMSContacts getSMSContacts() {
        if (smsContacts == null) {
            smsContacts = new SMSContacts(this);
        }
        return smsContacts;
    }

    public synchronized DownloadQueue getDownloadQueue() {
        if (downloadQueue == null) {
            downloadQueue = new DownloadQueue();
        }
        return downloadQueue;
    }

    public Drawable createDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    public float getUIScale() {
        return getResources().getDisplayMetrics().density;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** Forgets the current activity only if it is still the given one. */
    public void clearCurrentActivity(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public AndroidMarket getMarket() {
        return AndroidMarket.DEFAULT;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean hasTelephony() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The backend's base URL: the backend replacement's setting. */
    public String getServerURL() {
        return TextPlusAPI.serverUrl();
    }

    public String getServerHost() {
        return android.net.Uri.parse(getServerURL()).getHost();
    }

    public boolean isDefaultServer() {
        return TextPlusAPI.DEFAULT_SERVER_URL.equals(getServerURL());
    }

    public C2DMState getC2DMState() {
        return c2dmState;
    }

    public void setC2DMState(C2DMState state) {
        c2dmState = state;
    }

    /** Drops the push registration: the server is told through the API when a user is signed in. */
    public void unregisterC2DM() {
        setC2DMState(C2DMState.UNREGISTERED);
    }

    public boolean isTptnEnabled() {
        return true;
    }

    public boolean supportsVoice() {
        return false;
    }

    public boolean fullVoiceLaunch() {
        return false;
    }

    public void startVoiceService(boolean start) {
    }

    public Class<? extends Activity> getSettingsActivityClass() {
        return null;
    }

    public Class<? extends Activity> getTptnActivityClass() {
        return null;
    }

    public Class<? extends Activity> getVerifyPhoneActivityClass() {
        return null;
    }

    public Class<? extends Activity> getRegisterActivityClass() {
        return null;
    }

    public Class<? extends Activity> getCompleteRegisterActivityClass() {
        return null;
    }

    public Class<? extends Activity> getPickTptnAreaCodeActivityClass() {
        return null;
    }

    public Class<? extends Activity> getSMSListActivityClass() {
        return null;
    }

    public Class<? extends Activity> getCommunityPostsActivityClass() {
        return null;
    }

    public Class<? extends Activity> getCommunityOptionsActivityClass() {
        return null;
    }

    public Class<? extends Activity> getCommunityAboutActivityClass() {
        return null;
    }

    public Class<? extends Activity> getCommunityAbuseActivityClass() {
        return null;
    }

    public Class<? extends Activity> getCommunityInviteActivityClass() {
        return null;
    }

    public Class<? extends Activity> getFeaturedCommunitiesActivityClass() {
        return null;
    }

    public Class<? extends Activity> getSearchTabActivityClass() {
        return null;
    }

    public Class<? extends androidx.fragment.app.Fragment> getPeopleSearchFragmentClass() {
        return null;
    }

    public Class<? extends androidx.fragment.app.Fragment> getCommunitySearchFragmentClass() {
        return null;
    }
}
