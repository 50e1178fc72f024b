package com.gartabex.android.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.call.CallEventHandler;
import app.core.ClientSessionManager;

/**
 * Bound by the application while the user is signed in, so the calling components live with a
 * service. The application's callServiceConnection fills manager and eventHandler on connect and
 * clears them on disconnect.
 */
public final class CallHandlingService extends Service {

    public ClientSessionManager manager;
    public CallEventHandler eventHandler;

    private final CallBinder binder = new CallBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static final class CallBinder extends Binder {
        public final CallHandlingService service;

        public CallBinder(CallHandlingService service) {
            this.service = service;
        }
    }
}
