package com.gartabex.android.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.network.UrlHelper;
import com.gartabex.voice.CallStackWrapper;

import shared.app.api.AppApi;
import shared.app.api.impl.AppApiImpl;
import shared.app.calling.impl.LinphoneCallingService;
import shared.app.log.Log;
import shared.app.platform.voice.LinphoneCallStackWrapper;
import shared.app.user.impl.UserListenerRegistry;

import java.util.concurrent.Executors;

public class LinphoneCallStackService extends Service {

    public static final String TAG = LinphoneCallStackService.class.getName();

    /**
     * Reference to our running Linphone callStackWrapper, may be null if service is stopped
     **/
    public CallStackWrapper callStackWrapper;

    public String userIdentity;

    public final IBinder localBinder = new LocalBinder();

    public LinphoneCallStackService() {
        Executors.newSingleThreadExecutor();
    }

    public CallStackWrapper getCallStackWrapper() {
        if( callStackWrapper == null ) {
            AppApi api = ((GartaBexApplication) getApplication()).getApi();
            UrlHelper urlHelper = ((GartaBexApplication) getApplication()).getUrlHelper();
            initCallStack(api, urlHelper);
        }
        return callStackWrapper;
    }

    public class LocalBinder extends Binder {
        public LinphoneCallStackService getService() {
            return LinphoneCallStackService.this;
        }
    }

    public void initCallStack(AppApi api, UrlHelper urlHelper) {
        Log.d(TAG, "setupService");
        this.callStackWrapper = new LinphoneCallStackWrapper(this, urlHelper);

        if (((UserListenerRegistry) ((AppApiImpl) api).userService).loggedIn) {
            Log.d(TAG, "setupService gartaBexAPI.getUserService().isLoggedIn()");

            AppApiImpl apiImpl = (AppApiImpl) api;
            userIdentity = ((UserListenerRegistry) apiImpl.userService).currentUser.getCurrentPersona().getJidContactMethod().getAddress();
            ((LinphoneCallingService) apiImpl.callingService).setCallStackWrapper(this.callStackWrapper);
            ((LinphoneCallingService) apiImpl.callingService).setup();
        }
    }

    public void cleanup() {
        Log.d(TAG, "cleanup");
        if (callStackWrapper != null) {
            ((LinphoneCallStackWrapper) callStackWrapper).release(userIdentity);
        }
        callStackWrapper = null;
        userIdentity = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
    }

}
