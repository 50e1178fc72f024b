/*
 * Keeps one smart-reply client per FirebaseApp in a static map keyed by the app's persistence key.
 * getInstance returns the cached object or builds one; the constructor creates a zzf from the app
 * context and calls zze on it. reply sends only the current input text, as a one-element context
 * list with options from zzc, and chains zza onto the successful result. close removes the map
 * entry only when it still points at this object, then calls zzf on the client.
 */
package com.google.firebase.ml.text;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.predictondevice.ReplyContextElement;
import com.google.android.gms.predictondevice.zzc;
import com.google.android.gms.predictondevice.zze;
import com.google.android.gms.predictondevice.zzf;
import com.google.android.gms.predictondevice.zzq;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseSmartReply implements Closeable {
    /**
     * All reads and writes happen while synchronized on this map.
     */
    private static final Map<String, FirebaseSmartReply> zzak = new HashMap<>();
    private final FirebaseApp zzuv;
    private final zzf zzwp;

    public static FirebaseSmartReply getInstance() {
        // Uses the default app, so it shares the entry keyed by that app's persistence key.
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseSmartReply getInstance(@NonNull FirebaseApp app) {
        Preconditions.checkNotNull(app, "FirebaseApp can not be null");
        String persistenceKey = app.getPersistenceKey();
        synchronized (zzak) {
            FirebaseSmartReply instance = zzak.get(persistenceKey);
            if (instance == null) {
                instance = new FirebaseSmartReply(app);
                zzak.put(persistenceKey, instance);
            }
            return instance;
        }
    }

    private FirebaseSmartReply(FirebaseApp app) {
        this.zzuv = app;
        this.zzwp = zze.zza(app.getApplicationContext(), new zzq().zzh());
        this.zzwp.zze();
    }

    public Task<List<FirebaseTextReply>> reply(@NonNull FirebaseTextInput input) {
        Preconditions.checkNotNull(input);
        return this.zzwp.zza(Arrays.asList(new ReplyContextElement[]{new ReplyContextElement.zza().zza(input.getText()).zza()}), new zzc().zzb()).onSuccessTask(new zza(this));
    }

    @Override
    public void close() throws IOException {
        // The instance leaves the map, so getInstance creates a fresh object afterwards.
        synchronized (zzak) {
            // The identity check means closing a stale instance cannot evict a newer one
            // registered under the same key.
            if (zzak.get(this.zzuv.getPersistenceKey()) == this) {
                zzak.remove(this.zzuv.getPersistenceKey());
            }
        }
        this.zzwp.zzf();
    }
}
