package com.lorlavel.tplib.model.sms;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorlavel.tplib.model.BaseContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address book as the SMS screens see it: a phone number or e-mail address with the
 * contact's name and number label, read from the contacts provider.
 */
public class SMSContacts extends BaseContacts {

    /** An address of the SMS screens and the device contact it belongs to (id 0 when none). */
    public static class SMSContact implements Comparable<SMSContact> {
        private final String address;
        private String name;
        private final long contactId;
        private final int labelType;
        private final String customLabel;

        public SMSContact(String address, String name, long contactId, int labelType, String customLabel) {
            this.address = address;
            this.name = name;
            this.contactId = contactId;
            this.labelType = labelType;
            this.customLabel = customLabel;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getContactId() {
            return contactId;
        }

        /** Contacts sort by name, ignoring case. */
        @Override
        public int compareTo(SMSContact other) {
            return String.CASE_INSENSITIVE_ORDER.compare(name == null ? "" : name, other.name == null ? "" : other.name);
        }

        /** The label of the number ("Mobile", "Work", ...); empty for an address of no contact. */
        public String getLabel(Context context) {
            if (contactId <= 0) {
                return "";
            }
            if (address != null && address.indexOf('@') > 0) {
                return String.valueOf(Email.getTypeLabel(context.getResources(), labelType, customLabel));
            }
            return String.valueOf(Phone.getTypeLabel(context.getResources(), labelType, customLabel));
        }
    }

    public SMSContacts(Context context) {
        super(context);
    }

    /**
     * The contact of a phone number or e-mail address. An address of no contact gets the name
     * given, or the address itself.
     */
    /** The contact's name for the address, or the address itself when no contact has it. */
    public String getContactName(String address) {
        SMSContact contact = getSMSContactForPhoneOrEmail(address, null);
        return contact == null || contact.getName() == null || contact.getName().length() == 0 ? address : contact.getName();
    }

    public SMSContact getSMSContactForPhoneOrEmail(String address, String name) {
        Cursor cursor = null;
        try {
            if (address != null && address.indexOf('@') > 0) {
                cursor = context.getContentResolver().query(
                        Uri.withAppendedPath(Email.CONTENT_LOOKUP_URI, Uri.encode(address)),
                        new String[] {Email.CONTACT_ID, Email.DISPLAY_NAME, Email.TYPE, Email.LABEL}, null, null, null);
            } else if (address != null && address.length() > 0) {
                cursor = context.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address)),
                        new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL}, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                return new SMSContact(address, cursor.getString(1), cursor.getLong(0), cursor.getInt(2), cursor.getString(3));
            }
        } catch (RuntimeException e) {
            // no contacts provider or no permission: the address stands alone
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new SMSContact(address, name != null ? name : address, 0, 0, null);
    }

    /** Every phone number of the device's contacts, one contact per number. */
    public List<SMSContact> getPhoneContacts() {
        return query(Phone.CONTENT_URI, new String[] {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.TYPE, Phone.LABEL});
    }

    /** Every phone number and e-mail address of the device's contacts. */
    public List<SMSContact> getAllContacts() {
        List<SMSContact> all = getPhoneContacts();
        all.addAll(query(Email.CONTENT_URI, new String[] {Email.ADDRESS, Email.DISPLAY_NAME, Email.CONTACT_ID, Email.TYPE, Email.LABEL}));
        return all;
    }

    private List<SMSContact> query(Uri uri, String[] projection) {
        List<SMSContact> contacts = new ArrayList<SMSContact>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    contacts.add(new SMSContact(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                            cursor.getInt(3), cursor.getString(4)));
                }
            }
        } catch (RuntimeException e) {
            // no contacts provider or no permission: no contacts
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    public Bitmap getContactImage(SMSContact contact, ContactImageSize size) {
        return getContactImage(contact, size, null);
    }

    /** The contact's picture; null when it has none. */
    public Bitmap getContactImage(SMSContact contact, ContactImageSize size, ContactImageListener listener) {
        return contact == null ? null : loadContactPhoto(contact.getContactId());
    }

    /** The phone numbers of the members of a contact group, one per member. */
    public static List<String> getGroupMembers(Context context, long groupId) {
        List<String> numbers = new ArrayList<String>();
        List<Long> contactIds = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {GroupMembership.CONTACT_ID},
                    GroupMembership.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                    new String[] {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)}, null);
            while (cursor != null && cursor.moveToNext()) {
                contactIds.add(cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            return numbers;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Long contactId : contactIds) {
            Cursor phones = null;
            try {
                phones = context.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
                        Phone.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)}, Phone.IS_SUPER_PRIMARY + " DESC");
                if (phones != null && phones.moveToFirst()) {
                    numbers.add(phones.getString(0));
                }
            } catch (RuntimeException e) {
                // a member without a readable number is left out
            } finally {
                if (phones != null) {
                    phones.close();
                }
            }
        }
        return numbers;
    }
}
