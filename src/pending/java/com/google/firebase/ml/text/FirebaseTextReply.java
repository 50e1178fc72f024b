/*
 * Read-only pair of reply text and confidence, both copied from a SmartReply when it is built. zzd
 * converts a list of SmartReply into replies in the same order.
 */
package com.google.firebase.ml.text;

import androidx.annotation.NonNull;

import com.google.android.gms.predictondevice.SmartReply;

import java.util.ArrayList;
import java.util.List;

public class FirebaseTextReply {
    private final float zzwr;
    private final String zzwq;

    public static List<FirebaseTextReply> zzd(List<SmartReply> replies) {
        List<FirebaseTextReply> results = new ArrayList<>();
        // A null list yields an empty list rather than null, so callers can iterate without
        // checking.
        if (replies != null) {
            for (SmartReply reply : replies) {
                results.add(new FirebaseTextReply(reply));
            }
        }
        return results;
    }

    private FirebaseTextReply(@NonNull SmartReply reply) {
        this.zzwq = reply.zzc();
        this.zzwr = reply.zzd();
    }

    public String getReply() {
        return this.zzwq;
    }

    public float getConfidence() {
        return this.zzwr;
    }
}
