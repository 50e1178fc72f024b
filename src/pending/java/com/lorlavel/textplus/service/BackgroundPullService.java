package com.lorlavel.textplus.service;

public class BackgroundPullService extends android.app.Service {
    @Override public android.os.IBinder onBind(android.content.Intent intent) { return null; }
}
