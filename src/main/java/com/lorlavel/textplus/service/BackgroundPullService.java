package com.lorlavel.textplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorlavel.textplus.App;

/**
 * Started by every screen of the old app: refreshes the signed-in user's data from the backend, then
 * stops.
 */
public class BackgroundPullService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        App.from(this).checkSubscriptions();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
