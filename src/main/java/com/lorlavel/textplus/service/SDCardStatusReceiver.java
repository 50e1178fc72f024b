/*
 * Turns the external image cache's storage flag on when media is mounted and off when it is
 * unmounted; any other broadcast action leaves the flag unchanged.
 */
package com.lorlavel.textplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlavel.tplib.model.internal.cache.ImageCache;

public class SDCardStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ImageCache imageCache = ImageCache.getExtImageCache(context);

        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            imageCache.setCacheStorage(true);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            imageCache.setCacheStorage(false);
        }
    }
}
