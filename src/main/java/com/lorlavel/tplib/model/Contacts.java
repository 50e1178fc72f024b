package com.lorlavel.tplib.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.FilterQueryProvider;

import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.Username;

/**
 * The device's address book as the old app reads it.
 */
public class Contacts extends BaseContacts implements FilterQueryProvider {

    public Contacts(Context context) {
        super(context);
    }

    /**
     * The device contacts whose name matches the typed text, one row per number: _id, name,
     * number, number type.
     */
    @Override
    public Cursor runQuery(CharSequence constraint) {
        Uri uri = constraint == null || constraint.length() == 0 ? Phone.CONTENT_URI
                : Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(constraint.toString()));
        try {
            return context.getContentResolver().query(uri,
                    new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, null, null, Phone.DISPLAY_NAME);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The member's picture from the device contact it is linked to; null when there is none. */
    public Bitmap getContactImage(LorlavelMember member, ContactImageSize size, ContactImageListener listener) {
        return member == null ? null : loadContactPhoto(member.getNativeContactId());
    }

    /**
     * Comma-separated handles for display: numbers in their friendly form (as a group's members
     * when isGroup), anything else as it is, joined by the separator (", " when null).
     */
    public String formatListOfHandles(String handles, boolean isGroup, String separator) {
        if (handles == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String handle : handles.split(",")) {
            if (out.length() > 0) {
                out.append(separator == null ? ", " : separator);
            }
            PhoneNumber phone = PhoneNumber.parse(handle.trim());
            out.append(phone == null ? handle.trim() : phone.getFriendlyFormattedNumber(this, isGroup));
        }
        return out.toString();
    }

    /**
     * The phone number the device knows for a textPlus username: the number of a matched friend
     * with that username, or null.
     */
    public PhoneNumber getPhoneForUsername(Username username) {
        for (TpContact friend : com.lorlavel.tplib.BaseApp.from(context).getTextPlusAPI().getCachedFriends()) {
            LorlavelMember member = friend.getMember();
            if (member != null && username != null && username.equals(member.getUsername())) {
                return member.getPhone();
            }
        }
        return null;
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
