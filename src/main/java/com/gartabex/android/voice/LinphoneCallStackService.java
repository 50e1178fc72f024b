/*
 * Bound service that lazily builds a LinphoneCallStack and, when a user is logged in, hands it to
 * the calling service and records that user's JID address. Clients bind to reach the service
 * through LocalBinder, then call getCallStackWrapper, which creates the stack on first use from
 * the application's session components and URL config. cleanup destroys the stack and clears both
 * fields. onDestroy runs cleanup, so a later getCallStackWrapper call builds a fresh stack.
 */
package com.gartabex.android.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.network.UrlHelper;
import com.gartabex.voice.CallStackWrapper;

import app.call.LinphoneCallStack;
import app.core.ClientSessionManager;
import com.gartabex.util.Logger;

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
        // The stack is created on the first call after construction or cleanup, and later calls
        // return the same instance.
        if( callStackWrapper == null ) {
            ClientSessionManager api = ((GartaBexApplication) getApplication()).appComponents;
            UrlHelper urlHelper = ((GartaBexApplication) getApplication()).urlConfig;
            initCallStack(api, urlHelper);
        }
        return callStackWrapper;
    }

    public class LocalBinder extends Binder {
        public LinphoneCallStackService getService() {
            return LinphoneCallStackService.this;
        }
    }

    public void initCallStack(ClientSessionManager api, UrlHelper urlHelper) {
        Logger.debug(TAG, "setupService");
        // The stack is created even when nobody is logged in. In that case it is returned to
        // callers but not given to the calling service.
        this.callStackWrapper = new LinphoneCallStack(this, urlHelper);

        if (api.userService.isLoggedIn()) {
            Logger.debug(TAG, "setupService gartaBexAPI.getUserService().isLoggedIn()");

            ClientSessionManager apiImpl = api;
            userIdentity = apiImpl.userService.currentUser.getCurrentPersona().getJidContactMethod().getAddress();
            // The stack is set before setup is called, so it is in place when setup runs.
            apiImpl.callingService.setCallStackWrapper(this.callStackWrapper);
            apiImpl.callingService.setup();
        }
    }

    public void cleanup() {
        Logger.debug(TAG, "cleanup");
        if (callStackWrapper != null) {
            ((LinphoneCallStack) callStackWrapper).destroy();
        }
        // Cleared even when already null, so repeated cleanup calls change nothing further.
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
