/*
 * Obtains an FCM token and registers or updates the device with the user service for the current
 * user. onHandleIntent checks Play Services, then reuses a stored token when
 * getStoredRegistrationId accepts it, meaning it is present and was saved under the current
 * version code, and otherwise fetches one from FirebaseInstanceId. Failed fetches go to
 * retryTokenFetch, which sleeps a Fibonacci number of seconds before trying again.
 * registerOrUpdateDevice registers when no token is stored and updates when the token differs or
 * is stale, making the server call on an io thread.
 */
package com.gartabex.android.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.User;
import com.gartabex.user.UserService;

import app.account.UserServiceImpl;
import app.ads4.AppInfo;
import com.gartabex.util.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class RegisterForPushService extends IntentService {

    public final String TAG = RegisterForPushService.class.getSimpleName();
    public GartaBexApplication application;
    /**
     * Seconds to wait before each retry, indexed by retryAttempt. The fourteen waits total 986
     * seconds before falling back to an empty token.
     */
    public static final int[] FIBONACCI_RETRY_DELAYS = {1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377};
    /**
     * The first retry from onHandleIntent uses index 0. Each later failure advances it by one.
     */
    public int retryAttempt = 0;

    public RegisterForPushService() {
        super("RegisterForPushService");
    }

    public void registerOrUpdateDevice( final String deviceRegistrationId ) {
        // Without an application or a current user nothing happens, so a token obtained before
        // login is not sent.
        if( application != null && (application.appComponents.userService.currentUser != null) ) {
            String registeredId = application.appComponents.storage.getFcmToken();
            // This checks the raw stored token rather than getStoredRegistrationId, so only an
            // empty store leads to registration.
            if (TextUtils.isEmpty(registeredId)) {
                Logger.debug( TAG,
                        "RegisterDevice" ) ;
                // The branch is chosen on the calling thread, and register itself runs on an io
                // worker.
                Observable.just( application ).subscribeOn( Schedulers.io() ).subscribe( app -> {
                    UserService userService = app.appComponents.userService;
                    User currentUser = app.appComponents.userService.currentUser;
                    ((UserServiceImpl) userService).register( currentUser,
                            AppInfo.getAppName( RegisterForPushService.this ),
                            AppInfo.getVersionCode( RegisterForPushService.this ),
                            AppInfo.getAppVersionName( RegisterForPushService.this ),
                            deviceRegistrationId,
                            PushHelper.getPushType(),
                            PushHelper.getDeviceId(),
                            Build.VERSION.RELEASE );
                } ) ;

            } else if( !registeredId.equalsIgnoreCase(deviceRegistrationId) || getStoredRegistrationId().isEmpty() ) {
                // Update is chosen when the stored token differs, ignoring case, or has a stale
                // version: the same token with version 41 stored and 42 running gives an update.
                Logger.debug( TAG,
                        "UpdateDevice" ) ;
                Observable.just( application ).subscribeOn( Schedulers.io() ).subscribe( app -> {
                    UserService userService = app.appComponents.userService;
                    User currentUser = application.appComponents.userService.currentUser;
                    ((UserServiceImpl) userService).update( currentUser,
                            AppInfo.getAppName( RegisterForPushService.this ),
                            AppInfo.getVersionCode( RegisterForPushService.this ),
                            AppInfo.getAppVersionName( RegisterForPushService.this ),
                            deviceRegistrationId,
                            PushHelper.getPushType(),
                            PushHelper.getDeviceId(),
                            Build.VERSION.RELEASE );
                } ) ;
            }
        }
    }

    @Override
    public void onHandleIntent( Intent intent ) {
        Logger.debug( TAG, "onHandleIntent" );
        // Must be set first, because registerOrUpdateDevice and getStoredRegistrationId both read
        // it.
        application = (GartaBexApplication) getApplication();
        boolean isPlayServicesAvailable = false;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance() ;
        // Starts as a failure code, so an exception from the availability check never counts as
        // SUCCESS.
        int resultCode = ConnectionResult.INTERNAL_ERROR;
        try {
            resultCode = googleApiAvailability.isGooglePlayServicesAvailable( this ) ;
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        }
        Logger.debug( TAG, "resultCode " + resultCode ) ;
        if( resultCode == ConnectionResult.SUCCESS ) {
            isPlayServicesAvailable = true ;
        } else if( googleApiAvailability.isUserResolvableError( resultCode ) ) {
            Logger.debug( TAG, "resolvableError" );
            // A resolvable error posts a system notification the user can act on. Any other error
            // only shows a toast.
            googleApiAvailability.showErrorNotification( this, resultCode ) ;
        } else {
            Toast.makeText( this, googleApiAvailability.getErrorString( resultCode ), Toast.LENGTH_LONG ).show() ;
        }

        if( isPlayServicesAvailable && application != null) {
            // A token saved under an older version code counts as missing, so a fresh token is
            // fetched after each app update.
            String registeredId = getStoredRegistrationId() ;
            if( TextUtils.isEmpty( registeredId ) ) {
                // Task listeners run on the main thread by default, so retryTokenFetch, which
                // blocks in Thread.sleep, is handed to an io thread.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Logger.error(TAG, task.getException());
                        Schedulers.io().scheduleDirect(this::retryTokenFetch);
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();
                    Logger.debug(TAG, "Token: " + token);
                    registerOrUpdateDevice( token );
                }) ;
            } else {
                registerOrUpdateDevice( registeredId );
            }
        } else {
            Logger.debug("RegisterForPushService -> registerForFcmPushNotifications()", "No valid Google Play Services APK found.");
            // Without Play Services an empty token is sent. That means register when nothing is
            // stored, or update when a token is stored, since it differs from the empty string.
            registerOrUpdateDevice("") ;
        }
    }

    public final String getStoredRegistrationId() {
        // application must already be set, because it is read without a null check.
        String registrationId = application.appComponents.storage.getFcmToken();
        // Both an empty token and a version mismatch return empty, so callers treat both as
        // needing a new registration. For example, stored version 7 with current version 8 returns
        // empty.
        if (TextUtils.isEmpty(registrationId)) {
            Logger.debug(TAG, "Registration not found. We need to re-register for push notifications");
            return "";
        } else {
            // Check if and app was updated since the last time we've registered the app for push
            int registeredVersion = application.appComponents.storage.getAppVersion();
            int currentVersion = AppInfo.getVersionCode(this);
            Logger.debug(TAG, "registeredVersion " + registeredVersion + " currentVersion " + currentVersion);
            if (registeredVersion != currentVersion) {
                Logger.debug(TAG, "App version changed. We need to re-register for push notifications");
                return "";
            }
        }
        return registrationId;
    }

    public final void retryTokenFetch(){
        try {
            // After fourteen failed retries the index is 14. It is clamped to 13, an empty token
            // is passed on, and no further fetch is made.
            if (retryAttempt == FIBONACCI_RETRY_DELAYS.length) {
                retryAttempt = FIBONACCI_RETRY_DELAYS.length - 1;
                registerOrUpdateDevice("");
                return;
            }
            // This blocks the current io thread: retryAttempt 5 waits 8 seconds. The largest
            // delay, 377, keeps the multiplication well within int range.
            Thread.sleep(FIBONACCI_RETRY_DELAYS[retryAttempt] * 1000);
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Logger.error(TAG, task.getException());
                    // The index advances before rescheduling, so the next call waits for the next
                    // delay. The sleep happens on an io thread, not in this listener.
                    ++retryAttempt;
                    Schedulers.io().scheduleDirect(this::retryTokenFetch);
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                Logger.debug(TAG, "Attempt: " + retryAttempt + " Token: " + token);
                registerOrUpdateDevice(token);
            });
        } catch (InterruptedException e){
            // An interrupted sleep ends the retry chain without registering.
            Logger.error(TAG, e);
        }
    }
}
