package com.gartabex.android.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.core.ClientSessionManager;
import app.ads4.PackageInfoUtils;
import app.services.AppServices;
import app.settings.SettingsStore;

import java.util.HashMap;

/**
 * In-house analytics reporter that collects session, app and device parameters.
 */
public final class HouseAnalyticsReporter implements AnalyticsReporter, AppServices.LifecycleListener {

    /**
     * Session time used to build the session id.
     */
    public String sessionTime;
    /**
     * Object that manages application services.
     */
    public AppServices appServices;
    /**
     * Service for manage user related events.
     */
    public UserService userService;
    /**
     * Application context.
     */
    public Context context;
    /**
     * Store that keeps the session time.
     */
    public SettingsStore settingsStore;

    /**
     * Collects the session, app, user and device parameters for the analytics reports.
     */
    @Override
    public void setUserProperties() {
        // Every field starts with a fallback ("NULL", "0" or "unknown") so a lookup that fails or
        // is skipped still leaves a value.
        String appId = "NULL";
        String appVersion = "NULL";
        String userId = "NULL";
        String personaId = "NULL";
        String advertisingId = "NULL";
        String fullVersion = "0";
        String sessionId = "NULL";
        String mvnoStatus = "unknown";
        String marketType = "NULL";
        // Seconds since the epoch, with milliseconds dropped: 1234567 ms gives "1234".
        String utctimestamp = Long.toString(System.currentTimeMillis() / 1000);
        final HashMap<String, String> params = new HashMap<>();

        // Get AppId
        appId = PackageInfoUtils.getPackageNameSafe(context);

        // Get Version Name
        try {
            // Any failure here, including a null context, is logged and leaves the version as
            // "NULL".
            final PackageManager manager = context.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appVersion = info.versionName;

        } catch (Exception ex) {
            LogHelper.logError();
        }

        // Get Device OS Version
        final String deviceOS = "Android " + android.os.Build.VERSION.RELEASE;

        // Get Device Model
        final String deviceModel = android.os.Build.MANUFACTURER + android.os.Build.MODEL;

        // Get the marketType
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception ex) {
            LogHelper.logError();
        }

        // GooglePlay is used when the application info or its meta-data cannot be read.
        AndroidMarket market = AndroidMarket.GOOGLEPLAY;

        if (ai == null || ai.metaData == null) {
            marketType = market.toString();
        } else {
            try {
                Bundle bundle = ai.metaData;
                // A missing "market" key also lands in the catch, since no param value equals
                // null.
                market = AndroidMarket.findByParamValue(bundle.getString("market"));
                marketType = market.toString();
            } catch (Exception ex) {
                // An unsupported market leaves the type as "NULL".
            }
        }

        // Get UserId
        if (userService != null && userService.isLoggedIn()) {
            // User and persona ids are read only when the user service exists and a user is loaded.
            userId = userService.getUser().getUserId();
        }

        LogHelper.logDebug();

        // Get PersonaId
        if (userService != null && userService.isLoggedIn()) {
            personaId = userService.getUser().getCurrentPersona().getId();
        }

        LogHelper.logDebug();

        // Get sessionId
        if (!StringUtils.isEmpty(sessionTime) && BaseGartabexApplication.lastUserId != null) {
            // Joins the last user id and session time with a dash, so "42" and "1234" give
            // "42-1234"; it stays "NULL" unless both are present.
            sessionId = BaseGartabexApplication.lastUserId + "-" + sessionTime;
        }

        // Get Advertising ID
        advertisingId = BaseGartabexApplication.lastUserId;

        LogHelper.logDebug();

        // Get Full Version Name
        int version = 0;
        int derivedVersion = 0;

        try {
            // Version code and derived id are read in separate try blocks, so a failure reading
            // the derived id does not lose the version code.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (Exception ex) {
            LogHelper.logError();
        }

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
            // getInt gives 0 for an absent key; a null meta-data bundle throws and is logged,
            // which also leaves 0.
            derivedVersion = applicationInfo.metaData.getInt("com.android.vending.derived.apk.id");
        } catch (Exception ex) {
            LogHelper.logError();
        }

        fullVersion = String.valueOf(version);

        // The derived id is appended only when positive: version 120 with derived id 3 gives
        // "120_3", otherwise just "120".
        if (derivedVersion > 0) {
            fullVersion = fullVersion + "_" + derivedVersion;
        }

        // Get MVNO status
        if (appServices != null && context != null) {
            final MvnoUtil.Status status = MvnoUtil.Status.PROSPECTIVE;
            if (status != null) {
                mvnoStatus = status.name().toLowerCase();
            }
        }

        params.put("sessionid", sessionId);
        params.put("ctmstp", utctimestamp);
        params.put("appid", appId);
        params.put("ver", appVersion);
        params.put("userid", userId);
        params.put("personaid", personaId);
        params.put("platform", marketType);
        params.put("devos", deviceOS);
        params.put("devmodel", deviceModel);
        params.put("advertisingid", advertisingId);
        params.put("fullver", fullVersion);
        params.put("mvnostatus", mvnoStatus);
    }

    @Override
    public void initialize(final Object context) {
        // The context must be a GartaBexApplication or the cast throws; with no app components the
        // services and session time stay unset.
        this.context = (Context) context;
        if (this.context != null) {
            final ClientSessionManager components = ((GartaBexApplication) context).appComponents;
            this.appServices = components;
            if (components != null) {
                this.userService = components.userService;
                this.settingsStore = this.appServices.getSettingsStore();

                if (this.settingsStore != null) {
                    String time = settingsStore.getString("sessionTime");

                    // A stored session time is reused, so the session id stays the same until
                    // onAppEnd clears it; otherwise the current time in seconds is stored as a new
                    // one.
                    if (StringUtils.isEmpty(time)) {
                        sessionTime = Long.toString(System.currentTimeMillis() / 1000);
                        settingsStore.putString("sessionTime", sessionTime);
                    } else {
                        this.sessionTime = time;
                    }
                }
            }
        }
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onCreate() {
    }

    public void onAppStart() {
    }

    public void onAppEnd() {
        // Clearing the store makes the next initialize start a new session, while the field keeps
        // the old time for reports built after the app ends.
        if (this.settingsStore != null) {
            final String time = this.settingsStore.getString("sessionTime");

            if (!StringUtils.isEmpty(time)) {
                this.settingsStore.putString("sessionTime", "");
            }

            this.sessionTime = time;
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void trackEvent(final String eventName, final HashMap<String, String> params) {

    }

    @Override
    public void clearUserId() {
    }

    @Override
    public void logEventWithParams(final String eventName, final HashMap<String, Object> params) {

    }

    /**
     * Represents the market types.
     */
    public static enum AndroidMarket {
        /**
         * Each param value is the exact string expected in the "market" meta-data entry.
         */
        GOOGLEPLAY("GooglePlay"), AMAZON("amazon"), KINDLE("kindle"), LOWEND("LowEnd");

        /**
         * String representation of the market.
         */
        private final String market;

        /**
         * Constructor.
         * @param paramValue String representation of the market.
         */
        AndroidMarket(final String paramValue) {
            market = paramValue;
        }

        /**
         * Tries to create an AndroidMarket from a given String that describes the market type.
         * @param paramValue Name of the AndroidMarket
         * @return AndroidMarket identified from paramValue.
         * @throws IllegalArgumentException The paramValue does not match a known AndroidMarket.
         */
        public static AndroidMarket findByParamValue(final String paramValue) throws IllegalArgumentException {
            // Matching is on the param value with equals, not the constant name, so "amazon"
            // matches but "AMAZON" does not.
            for (AndroidMarket market : AndroidMarket.values()) {
                if (market.getParamValue().equals(paramValue)) {
                    return market;
                }
            }
            // Also thrown for null, since no param value equals null.
            throw new IllegalArgumentException("Android market " + paramValue + " is not supported!");
        }

        /**
         * Get the String representation of the market.
         *
         * @return String representation of the market.
         */
        public String getParamValue() {
            return market;
        }
    }
}
