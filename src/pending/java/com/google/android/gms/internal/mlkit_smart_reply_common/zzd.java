/*
 * Builds a text form such as Name{a=1, b=[1, 2]} for a named object. zza appends name and value
 * pairs to a singly linked list, and toString walks that list in insertion order. The list starts
 * at a fixed empty head node zzb, and zzc always points at the last node, so an append never scans
 * the list.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import java.util.Arrays;
import java.util.Objects;

public final class zzd {
    private final zzc zzb = new zzc(null);
    /**
     * Starts at the head node, so the first appended node is linked from zzb; toString begins
     * after the head and never prints it.
     */
    private zzc zzc = this.zzb;
    private final String zza;

    public zzd(String className, zzb unused) {
        this.zza = (String) Objects.requireNonNull(className);
    }

    /**
     * Returns this so calls can be chained; a repeated name is kept and printed again.
     */
    public final zzd zza(String fieldName, Object value) {
        zzc valueNode = new zzc(null);
        this.zzc.zzc = valueNode;
        this.zzc = valueNode;
        valueNode.zzb = value;
        valueNode.zza = fieldName;
        return this;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(32);
        String className = this.zza;
        builder.append(className);
        builder.append('{');
        // The separator is empty before the first entry and a comma with a space afterward, so no
        // trailing comma appears; with no entries the result is className{}.
        String separator = "";
        for (zzc currNode = zzb.zzc; currNode != null; currNode = currNode.zzc) {
            Object value = currNode.zzb;
            builder.append(separator);
            String name = currNode.zza;
            // A null name prints only the value, without an equals sign.
            if (name != null) {
                builder.append(name);
                builder.append('=');
            }
            // A null value is appended as the text null.
            if (value == null || !value.getClass().isArray()) {
                builder.append(value);
            } else {
                // Wrap the array so its contents are printed, then drop the outer brackets.
                String arrayString = Arrays.deepToString(new Object[]{value});
                // For int[]{1, 2} the wrapped form is [[1, 2]], and cutting the first and last
                // character leaves [1, 2].
                builder.append(arrayString, 1, arrayString.length() - 1);
            }
            separator = ", ";
        }
        builder.append('}');
        return builder.toString();
    }
}
