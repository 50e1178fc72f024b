/*
 * Guards int indexes and ranges against a size, throwing IndexOutOfBoundsException with a message
 * from a %s template passed to zzi.zza; a negative size raises IllegalArgumentException instead.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import android.support.v4.media.a_2;

public final class zzh {
    /**
     * Called only after a check fails: a negative index wins first, so zze(-1, -5, ...) reports
     * the index, and otherwise the index must exceed size.
     */
    private static String zze(int index, int size, String desc) {
        if (index < 0) {
            return zzi.zza("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(a_2.d("negative size: ", size));
        }
        return zzi.zza("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    /**
     * Accepts 0 <= index < size; zza(3, 3, d) fails with the "must be less than size" template.
     */
    public static int zza(int index, int size, String desc) {
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        if (index < 0) {
            message = zzi.zza("%s (%s) must not be negative", "index", index);
        } else if (size >= 0) {
            message = zzi.zza("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            throw new IllegalArgumentException(a_2.d("negative size: ", size));
        }
        throw new IndexOutOfBoundsException(message);
    }

    /**
     * Needs 0 <= start <= end <= size; zzc(2, 1, 5) passes both bound tests and reports end before
     * start.
     */
    public static void zzc(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException((start < 0 || start > size) ? zze(start, size, "start index") : (end < 0 || end > size) ? zze(end, size, "end index") : zzi.zza("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start)));
        }
    }

    /**
     * Unlike zza, index may equal size, so zzb(5, 5, d) returns 5.
     */
    public static int zzb(int index, int size, String desc) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(zze(index, size, "index"));
        }
        return index;
    }

    public static void zzd(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
