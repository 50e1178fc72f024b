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

import d.i.f.i.T;
import shared.app.api.impl.AppApiImpl;
import shared.app.log.Log;
import shared.app.platform.info.AppInfo;
import shared.app.platform.storage.PreferenceStorage;
import shared.app.user.impl.UserListenerRegistry;
import shared.push.client.android.core.util.PushUtils;

import g.d.j.b_2;
import g.d.o_2;

public class RegisterForPushService extends IntentService {

    public final String TAG = RegisterForPushService.class.getSimpleName();
    public GartaBexApplication application;
    public static final int[] FIBONACCI_RETRY_DELAYS = {1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377};
    public int retryAttempt = 0;

    public RegisterForPushService() {
        super("RegisterForPushService");
    }

    public void registerOrUpdateDevice( final String deviceRegistrationId ) {
        if( application != null && (((UserListenerRegistry) ((AppApiImpl) application.getApi()).userService).currentUser != null) ) {
            String registeredId = ((PreferenceStorage) ((AppApiImpl) application.getApi()).storage).getRegistrationId();
            if (TextUtils.isEmpty(registeredId)) {
                Log.d( TAG,
                        "RegisterDevice" ) ;
                o_2.just( application ).subscribeOn( b_2.sN() ).subscribe( app -> {
                    UserService userService = ((AppApiImpl) app.getApi()).userService;
                    User currentUser = ((UserListenerRegistry) ((AppApiImpl) app.getApi()).userService).currentUser;
                    ((UserListenerRegistry) userService).register( currentUser,
                            AppInfo.getAppName( RegisterForPushService.this ),
                            AppInfo.getVersionCode( RegisterForPushService.this ),
                            AppInfo.getAppVersionName( RegisterForPushService.this ),
                            deviceRegistrationId,
                            PushUtils.getPushType(),
                            PushUtils.getDeviceId(),
                            Build.VERSION.RELEASE );
                } ) ;

            } else if( !registeredId.equalsIgnoreCase(deviceRegistrationId) || getStoredRegistrationId().isEmpty() ) {
                Log.d( TAG,
                        "UpdateDevice" ) ;
                o_2.just( application ).subscribeOn( b_2.sN() ).subscribe( app -> {
                    UserService userService = ((AppApiImpl) app.getApi()).userService;
                    User currentUser = ((UserListenerRegistry) ((AppApiImpl) application.getApi()).userService).currentUser;
                    ((UserListenerRegistry) userService).update( currentUser,
                            AppInfo.getAppName( RegisterForPushService.this ),
                            AppInfo.getVersionCode( RegisterForPushService.this ),
                            AppInfo.getAppVersionName( RegisterForPushService.this ),
                            deviceRegistrationId,
                            PushUtils.getPushType(),
                            PushUtils.getDeviceId(),
                            Build.VERSION.RELEASE );
                } ) ;
            }
        }
    }

    @Override
    public void onHandleIntent( Intent intent ) {
        Log.d( TAG, "onHandleIntent" );
        application = (GartaBexApplication) getApplication();
        boolean isPlayServicesAvailable = false;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.JDb ;
        int resultCode = ConnectionResult.INTERNAL_ERROR;
        try {
            resultCode = googleApiAvailability.isGooglePlayServicesAvailable( this ) ;
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        Log.d( TAG, "resultCode " + resultCode ) ;
        if( resultCode == ConnectionResult.SUCCESS ) {
            isPlayServicesAvailable = true ;
        } else if( googleApiAvailability.isUserResolvableError( resultCode ) ) {
            Log.d( TAG, "resolvableError" );
            googleApiAvailability.showErrorNotification( this, resultCode ) ;
        } else {
            Toast.makeText( this, googleApiAvailability.getErrorString( resultCode ), Toast.LENGTH_LONG ).show() ;
        }

        if( isPlayServicesAvailable && application != null) {
            String registeredId = getStoredRegistrationId() ;
            if( TextUtils.isEmpty( registeredId ) ) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, task.getException());
                        retryTokenFetch();
                        return;
                    }

                    // Get new Instance ID token
                    String token = ((T) task.getResult()).zzb;
                    Log.d(TAG, "Token: " + token);
                    registerOrUpdateDevice( token );
                }) ;
            } else {
                registerOrUpdateDevice( registeredId );
            }
        } else {
            Log.d("RegisterForPushService -> registerForFcmPushNotifications()", "No valid Google Play Services APK found.");
            registerOrUpdateDevice("") ;
        }
    }

    public final String getStoredRegistrationId() {
        String registrationId = ((PreferenceStorage) ((AppApiImpl) application.getApi()).storage).getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            Log.d(TAG, "Registration not found. We need to re-register for push notifications");
            return "";
        } else {
            // Check if and app was updated since the last time we've registered the app for push
            int registeredVersion = ((PreferenceStorage) ((AppApiImpl) application.getApi()).storage).getAppVersion();
            int currentVersion = AppInfo.getVersionCode(this);
            Log.d(TAG, "registeredVersion " + registeredVersion + " currentVersion " + currentVersion);
            if (registeredVersion != currentVersion) {
                Log.d(TAG, "App version changed. We need to re-register for push notifications");
                return "";
            }
        }
        return registrationId;
    }

    public final void retryTokenFetch(){
        try {
            if (retryAttempt == FIBONACCI_RETRY_DELAYS.length) {
                retryAttempt = FIBONACCI_RETRY_DELAYS.length - 1;
                registerOrUpdateDevice("");
                return;
            }
            Thread.sleep(FIBONACCI_RETRY_DELAYS[retryAttempt] * 1000);
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.e(TAG, task.getException());
                    ++retryAttempt;
                    retryTokenFetch();
                    return;
                }
                // Get new Instance ID token
                String token = ((T) task.getResult()).zzb;
                Log.d(TAG, "Attempt: " + retryAttempt + " Token: " + token);
                registerOrUpdateDevice(token);
            });
        } catch (InterruptedException e){
            Log.e(TAG, e);
        }
    }
}
