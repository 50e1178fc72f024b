package startup.check;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.exoplayer2.a.s_2;
import com.zalnomex.core.TaggedDispatcher;
import com.zalnomex.core.authentication.DeviceRegistrationConsumer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.util.LogHelper;

import app.core.ClientSessionManager;
import app.ads4.AppInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * This helper class checks critical components, such as correct google play services and the
 * stored device registration.
 */
public final class ServiceStartupHelper {

    // Fibonacci sequence: the seconds to wait before each retry of the push token.
    public static final int[] RETRY_DELAYS = {0, 1, 1, 2, 3, 5, 8, 13, 21, 34, 55};
    public static int counter = 0;


    /**
     * Checks if we have a registered device or not.
     *
     * @param accountId The accountId to check.
     * @param context   The context to use.
     */
    public static void checkUserSession(final String accountId, final Context context) {

        final GartaBexApplication application = (GartaBexApplication) context.getApplicationContext();

        if (application != null) {

            final ClientSessionManager manager = application.appComponents;

            // Without a signed-in user nothing is checked or scheduled.
            if (manager.userService.currentUser != null) {

                final String deviceId = manager.storage.getRegisteredAccountId();

                // With no stored device id, registration work starts on the background scheduler
                // and no version check applies.
                if (TextUtils.isEmpty(deviceId)) {
                    LogHelper.logDebug();

                    Flowable
                            .just(application)
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    new DeviceRegistrationConsumer(
                                            context,
                                            accountId
                                    )::accept
                            );
                } else {
                    // A matching id is not enough to skip registration: the registration must also
                    // come from the running app version.
                    if (deviceId.equalsIgnoreCase(accountId)) {
                        // Nothing to do when the stored id was registered with the current version.
                        GartaBexApplication registeredApplication = (GartaBexApplication) context.getApplicationContext();
                        String registeredId = registeredApplication.appComponents.storage.getRegisteredAccountId();

                        // The id is read again here; an empty value counts as not registered.
                        if (TextUtils.isEmpty(registeredId)) {
                            LogHelper.logDebug();
                            registeredId = "";
                        } else {
                            int versionCode = registeredApplication.appComponents.storage.getRegisteredVersionCode();
                            int currentVersion = AppInfo.getVersionCode(context);
                            LogHelper.logDebug();

                            // After an app update the version codes differ, so the id is cleared
                            // and registration runs again.
                            if (versionCode != currentVersion) {
                                LogHelper.logDebug();
                                registeredId = "";
                            }
                        }

                        // Only a non-empty id that survived the version check ends the method
                        // here.
                        if (!registeredId.isEmpty()) {
                            return;
                        }
                    }

                    // Reached when the stored id differs from the account id or its registration
                    // is stale.
                    LogHelper.logDebug();

                    Flowable
                            .just(application)
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    new DeviceRegistrationConsumer(
                                            context,
                                            accountId
                                    )::accept
                            );
                }
            }
        }
    }

    /**
     * Checks for a valid play services installation. On success the Firebase messaging task is
     * started, otherwise the user session is checked with an empty id.
     *
     * @param context The context to use.
     */
    public static void checkPlayServices(final Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int statusCode;

        // Any exception is turned into a failure status, so it takes the same error path as an
        // unavailable service.
        try {
            statusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            e.toString();
            LogHelper.logDebug();
            statusCode = ConnectionResult.INTERNAL_ERROR;
        }

        LogHelper.logDebug();

        boolean proceedWithLogin = false;

        // Either the user can resolve the error, in which case a notification is shown, or the
        // error string is dispatched on the main thread.
        if (statusCode != ConnectionResult.SUCCESS) {
            // Neither error branch sets proceedWithLogin, so both end in the empty-id session
            // check below.
            if (apiAvailability.isUserResolvableError(statusCode)) {
                LogHelper.logDebug();
                apiAvailability.showErrorNotification(context, statusCode);
            } else {
                String errorMessage = GoogleApiAvailability
                        .getInstance()
                        .getErrorString(statusCode);

                Flowable
                        .just(context)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new TaggedDispatcher(
                                        errorMessage,
                                        10
                                )
                        );
            }
        } else {
            proceedWithLogin = true;
        }

        if (proceedWithLogin && context != null) {
            FirebaseMessaging
                    .getInstance()
                    .getToken()
                    .addOnCompleteListener(
                            new s_2(
                                    context,
                                    14
                            )
                    );
        } else {
            LogHelper.logDebug();
            // With an empty account id a stored non-empty device id never matches, so that case
            // always starts StartupSubscriber.
            checkUserSession("", context);
        }
    }
}
