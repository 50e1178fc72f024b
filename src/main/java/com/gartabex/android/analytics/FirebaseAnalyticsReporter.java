/*
 * Forwards the app's analytics events and user properties to Firebase Analytics. trackEvent and
 * logEventWithParams copy a map into a Bundle and hand it to sendEvent, which renames a few event
 * names to Firebase's predefined events. initialize must run first to get the FirebaseAnalytics
 * instance; until then trackEvent, logEventWithParams, setUserProperties and clearUserId do
 * nothing. setUserProperties caches appServices and userService from the application, sets the
 * user id and device properties, and registers this object as an account listener, so later
 * balance updates re-apply the user id through fetchLedger.
 */
package com.gartabex.android.analytics;

import app.account.UserServiceImpl;
import app.auth.AccountListener;
import app.core.ClientSessionManager;
import app.accounts.Account;
import app.settings.SettingsStore;
import optional.Maybe;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.euicc.EuiccManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.User;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class FirebaseAnalyticsReporter implements AnalyticsReporter, AccountListener {
    public FirebaseAnalytics firebaseAnalytics;
    public UserService userService;
    public Context context;
    /**
     * Stays null until setUserProperties runs, so appStart events carry no location and
     * fetchLedger sets nothing before that call.
     */
    public ClientSessionManager appServices;
    public final String tag = FirebaseAnalyticsReporter.class.getSimpleName();


    // AnalyticsReporter Start

    @Override
    public final void trackEvent(String eventName, HashMap<String, String> params) {
        // Without an instance, events are dropped silently rather than queued.
        if (null == firebaseAnalytics)
            return;

        Bundle httpParamsBundle = new Bundle();
        // A null map yields an empty bundle; entries with null values are skipped so their keys
        // never appear.
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                if (null != value) {
                    httpParamsBundle.putString(key, value);
                }
            }
        }
        sendEvent(eventName, httpParamsBundle);
    }


    @Override
    public final void logEventWithParams(String eventName, HashMap<String, Object> params) {
        if (null == firebaseAnalytics)
            return;

        Bundle httpParamsBundle = new Bundle();
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                Object value = params.get(key);
                if (null != value) {
                    // Only Integer, Float and String values are copied; others are dropped, e.g.
                    // {"count": 3, "ratio": 0.5} keeps "count" but loses "ratio", because 0.5
                    // autoboxes to Double.
                    if (value instanceof Integer) {
                        httpParamsBundle.putInt(key, (Integer) value);
                    } else if (value instanceof Float) {
                        httpParamsBundle.putFloat(key, (Float) value);
                    } else if (value instanceof String) {
                        httpParamsBundle.putString(key, (String) value);
                    }
                }
            }
        }
        sendEvent(eventName, httpParamsBundle);
    }

    /**
     * Does not check firebaseAnalytics itself; both callers above check it first, so a direct call
     * before initialize would throw NullPointerException.
     */
    public final void sendEvent(String eventName, Bundle httpParamsBundle) {
        LogHelper.logDebug();
        // Switching on a String throws NullPointerException for a null eventName, and matching is
        // case-sensitive, so "AppStart" falls through to the default branch.
        switch (eventName) {
            case "appStart": {
                // Location fields are added to the caller's bundle only when setUserProperties has
                // already cached appServices and the account has a location.
                if (null != appServices) {
                    Account account = appServices.account;
                    if (null != account) {
                        // A failure reading or casting the location is logged and swallowed, so
                        // the app-open event is still sent, just without coordinates.
                        try {
                            Location location = (Location) account.lastKnownLocation();
                            if (null != location) {
                                httpParamsBundle.putDouble("longitude", location.getLongitude());
                                httpParamsBundle.putDouble("latitude", location.getLatitude());
                                httpParamsBundle.putFloat("horizontalaccuracy", location.getAccuracy());
                            }
                        } catch (Exception e) {
                            LogHelper.logError();
                        }
                    }
                }
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, httpParamsBundle);
                break;
            }
            case "nonsocialLoginSuccess":
                // Reported under Firebase's predefined login event.
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, httpParamsBundle);
                break;
            // Any other name is sent to Firebase unchanged.
            default:
                firebaseAnalytics.logEvent(eventName, httpParamsBundle);
                break;
        }
    }

    @Override
    public final void initialize(Object context) {
        LogHelper.logDebug();
        // A non-Context argument throws ClassCastException here, outside the try; null passes the
        // cast and leaves the reporter inert.
        this.context = (Context) context;
        if (null != this.context) {
            // Catching Error as well as Exception means any failure to obtain the instance leaves
            // firebaseAnalytics null instead of crashing startup.
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this.context.getApplicationContext());
            }
            catch (Error e) {
                e.getMessage();
                LogHelper.logInfo();
            }
            catch (Exception ex) {
                LogHelper.logError();
            }
        }
    }

    @Override
    public final void setUserProperties() {
        LogHelper.logDebug();
        if (context == null || firebaseAnalytics == null)
            return;
        // Precondition: the application context must be a GartaBexApplication, or this cast
        // throws.
        appServices = ((GartaBexApplication) context.getApplicationContext()).appComponents;
        if (appServices == null)
            return;

        LogHelper.logDebug();
        UserServiceImpl userServiceImpl = appServices.userService;
        userService = userServiceImpl;

        // User id, ledger fetch and listener registration happen only for a logged-in user; device
        // properties below are set either way.
        if (userServiceImpl != null && userServiceImpl.isLoggedIn()) {
            LogHelper.logDebug();
            User user = userService.getUser();
            if (user != null) {
                firebaseAnalytics.setUserId(user.getUserId());
            }
            // fetchLedger re-reads the user through appServices and sets the same id again.
            fetchLedger();
            userService.addUserListener(this);
        }

        // SANDBOX maps to "sbx", STAGE to "stg", and PRD, any other value, or missing storage or
        // environment all map to "prod".
        final String environment;
        SettingsStore settings = appServices.storage;
        if (settings != null && settings.getEnvironment() != null) {
            switch (settings.getEnvironment()) {
                case SANDBOX:
                    environment = "sbx";
                    break;
                case STAGE:
                    environment = "stg";
                    break;
                case PRD:
                default:
                    environment = "prod";
                    break;
            }
        } else {
            environment = "prod";
        }
        firebaseAnalytics.setUserProperty("environment", environment);

        // The platform returns null when the installer is unknown, such as for sideloaded
        // installs; the literal "null" keeps the property set to a value.
        String installerPackageName = context.getApplicationContext().getPackageManager().getInstallerPackageName(context.getApplicationContext().getPackageName());
        if (null == installerPackageName) {
            installerPackageName = "null";
        }
        firebaseAnalytics.setUserProperty("installer", installerPackageName);

        // Reported as the text "true" or "false".
        Boolean isRooted = CommonUtils.isRooted();
        firebaseAnalytics.setUserProperty("rooted", isRooted.toString());

        // Stays false below API 28, where EuiccManager is unavailable, and when the service is
        // missing or disabled.
        Boolean isSimCapable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final EuiccManager euiccManager = (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);
            if (euiccManager != null && euiccManager.isEnabled()) {
                isSimCapable = true;
            }
        }
        firebaseAnalytics.setUserProperty("e_sim_capable", isSimCapable.toString());
    }

    @Override
    public final void clearUserId() {
        if (null != firebaseAnalytics) {
            // Passing null to setUserId clears the id on later events, e.g. after logout.
            firebaseAnalytics.setUserId(null);
        }
    }

    // AnalyticsReporter End

    // AccountListener Start

    @Override
    public final void onInitialized() {
        //Ignore
    }

    @Override
    public final void onFetchUserCompleted(String tag) {
        //Ignore
    }

    @Override
    public final void onFetchUserFailed(String tag) {
        //Ignore
    }

    @Override
    public final void onUserDeviceUpdateComplete() {
        //Ignore
    }

    @Override
    public final void onUserDeviceUpdateFailed(int errorCode) {
        //Ignore
    }

    @Override
    public final void onDeviceDeregistered() {
        //Ignore
    }

    /**
     * The only listener callback that acts: a balance change re-applies the user id.
     */
    @Override
    public final void onUserBalanceUpdated() {
        fetchLedger();
    }

    @Override
    public final void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> ledger) {
        //Ignore
    }

    @Override
    public final void onAvatarUploadSuccess(Object tag) {
        //Ignore
    }

    @Override
    public final void onAvatarUploadFailed(int errorCode, Object tag) {
        //Ignore
    }

    @Override
    public final void onMatchableDeleted() {
        //Ignore
    }

    @Override
    public final void onErrorDeletingMatchable() {
        //Ignore
    }

    // AccountListener End

    public final void fetchLedger() {
        LogHelper.logDebug();
        // If appServices is null the chain starts from Maybe.EMPTY and nothing is set; otherwise
        // the current user is read from the user service and, when present, its id is set.
        Object services = Maybe.of(appServices).value;
        (services == null ? Maybe.EMPTY : Maybe.of(((ClientSessionManager) services).getUserService()))
                .map(userService -> ((UserService) userService).getUser())
                .ifPresent(user -> firebaseAnalytics.setUserId(((User) user).getUserId()));
    }

    /**
     * Thresholds are tested from high to low, so each amount lands in the first band it meets,
     * e.g. 19.995 gives "5-19.99", 0.005 gives "0", and any negative amount gives "0".
     */
    public final String bucketAmount(double amount) {
        if (amount >= 100)
            return "100+";
        else if (amount >= 20)
            return "20-99.99";
        else if(amount >= 5)
            return "5-19.99";
        else if(amount >= 0.01)
            return "0.01-4.99";
        return "0";
    }
}
