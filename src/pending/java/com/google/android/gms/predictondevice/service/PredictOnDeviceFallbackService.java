/*
 * Bound Android service that hands out a broker binder only for one START action. On getService
 * the broker rejects requests without extra args, then answers through the callbacks with a binder
 * built from this service and its executor. One zzs is created lazily by zzn and held in an atomic
 * reference. onDestroy calls zzm on the zzb and zzc objects that zzs returns, but only if zzn ever
 * ran, then shuts the executor down.
 */
package com.google.android.gms.predictondevice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.common.internal.FallbackServiceBroker;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.internal.firebase_ml.zzs;
import com.google.android.gms.internal.firebase_ml.zzt;
import com.google.android.gms.predictondevice.jni.zzb;
import com.google.android.gms.predictondevice.jni.zzc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class PredictOnDeviceFallbackService extends Service implements zzt {
    private static final Logger zzad = new Logger("PredictOnDevice", "FallbackService");
    private final AtomicReference<zzs> zzae = new AtomicReference<>();
    /**
     * One worker thread, shared by every binder created in getService, so submitted work runs in
     * order; it is shut down in onDestroy.
     */
    private final ExecutorService zzaf = Executors.newSingleThreadExecutor();

    final class zza extends FallbackServiceBroker {
        protected zza() {
        }

        @Override
        public final void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
            // Fails before any callback is made, so the caller gets an exception rather than a
            // binder.
            if (request.getExtraArgs() == null) {
                throw new IllegalArgumentException("ExtraArgs is null.");
            }
            zzad.v("getService()");
            callbacks.onPostInitComplete(0, new com.google.android.gms.predictondevice.service.zza(PredictOnDeviceFallbackService.this, PredictOnDeviceFallbackService.this.zzaf).asBinder(), null);
        }
    }

    @Override
    public synchronized IBinder onBind(Intent intent) {
        String action = intent.getAction();
        zzad.v("onBind(%s)", action);
        // The literal comes first, so a null action falls through to return null instead of
        // throwing.
        if ("com.google.android.gms.predictondevice.service.START".equals(action)) {
            return new zza().asBinder();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Nothing is released when zzn was never called, because the reference is still empty.
        if (this.zzae.get() != null) {
            zzs smartReply = this.zzae.get();
            smartReply.zza(zzb.class).zzm();
            smartReply.zza(zzc.class).zzm();
        }
        this.zzaf.shutdown();
    }

    @Override
    public final zzs zzn() {
        // Created on the first call and returned unchanged on later calls.
        if (this.zzae.get() == null) {
            this.zzae.set(new zzs(this));
        }
        return this.zzae.get();
    }
}
