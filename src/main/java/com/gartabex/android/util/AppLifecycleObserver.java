package com.gartabex.android.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.services.AppServices;

/**
 * Follows the whole app's foreground state (ProcessLifecycleOwner): the session is initialised
 * when the app comes to the foreground and paused when it leaves it.
 */
public final class AppLifecycleObserver implements LifecycleEventObserver {

    public final AppServices services;

    public AppLifecycleObserver(AppServices services) {
        this.services = services;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            services.initialize();
        } else if (event == Lifecycle.Event.ON_STOP) {
            services.pause();
        }
    }
}
