package com.lorlavel.tplib.smslib.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.lorlavel.tplib.data.PhoneNumber;

/**
 * The device's SMS store as the old app reads it: the kinds of message it names, an address's
 * thread, and the unread counts.
 */
public class MessageUtil {

    public static final String MESSAGE_TYPE_SMS = "sms";
    public static final String MESSAGE_TYPE_MMS = "mms";
    public static final String MESSAGE_TYPE_MMS_VIDEO = "mmsVideo";

    private final Context context;

    public MessageUtil(Context context) {
        this.context = context;
    }

    /** The thread of the address, or -1 when no message with it is stored. */
    public long getThreadIdByAddress(String address) {
        String wanted = PhoneNumber.friendlyFormat(address);
        Cursor cursor = query(new String[] {Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS}, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                if (wanted != null && wanted.equals(PhoneNumber.friendlyFormat(cursor.getString(1)))) {
                    return cursor.getLong(0);
                }
            }
            return -1;
        } finally {
            close(cursor);
        }
    }

    public long getUnreadCountByThreadId(long threadId) {
        return count(Telephony.Sms.READ + " = 0 AND " + Telephony.Sms.THREAD_ID + " = ?", new String[] {String.valueOf(threadId)});
    }

    public long getTotalUnreadCount() {
        return count(Telephony.Sms.READ + " = 0", null);
    }

    private long count(String selection, String[] args) {
        Cursor cursor = query(new String[] {Telephony.Sms._ID}, selection, args);
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            close(cursor);
        }
    }

    private Cursor query(String[] projection, String selection, String[] args) {
        try {
            return context.getContentResolver().query(Telephony.Sms.CONTENT_URI, projection, selection, args, null);
        } catch (RuntimeException e) {
            // no SMS provider or no permission: nothing stored
            return null;
        }
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
