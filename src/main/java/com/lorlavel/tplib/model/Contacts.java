package com.lorlavel.tplib.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorlavel.tplib.data.PhoneNumber;

/**
 * The device's address book as the old app reads it.
 */
public class Contacts {

    private final Context context;

    public Contacts(Context context) {
        this.context = context;
    }

    /** Whether the number belongs to a contact of the device. */
    public boolean containsPhone(PhoneNumber phone) {
        if (phone == null) {
            return false;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone.getNumber()));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup._ID}, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } catch (SecurityException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
