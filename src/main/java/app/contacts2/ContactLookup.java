package app.contacts2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.impl.ContactImpl;
import com.gartabex.util.StringUtils;
import com.gartabex.util.AddressTypeUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;

import app.contacts.api.ContactView;

import app.contacts.api.ContactService;

import app.contacts.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ContactLookup implements ContactView {

    public final Context context;

    /**
     * Every use in attachContactMethods casts this to ContactManager, so it must be set to one
     * before that method runs.
     */
    public ContactService listener;

    /**
     * Contact id string to a Set of PhoneEntry, filled by loadContactIndex and read by
     * attachContactMethods.
     */
    public final HashMap phonesByContactId = new HashMap();

    /**
     * Contact id string to a Set of EmailEntry.
     */
    public final HashMap emailsByContactId = new HashMap();

    /**
     * Contact id string to a single handle string; a later row for the same contact replaces the
     * earlier one.
     */
    public final HashMap handlesByContactId = new HashMap();

    public ContactLookup(Context context) {
        this.context = context;
        ContentResolver contentResolver = context.getContentResolver();
    }

    /**
     * Returns the lookup column of the first phone row whose data1 exactly equals query, with rows
     * sorted by data1. It returns null when the query throws, the cursor is null or no row
     * matches. The match is on the stored string, so a number stored with different formatting
     * from query is not found.
     */
    public final String findLookupKey(String query) {
        Cursor cursor = null;
        String lookupKey = null;

        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, "data1=?", new String[]{query}, "data1");
        } catch (Exception e) {
            // After a failed query, cursor stays null and the method falls through to return null.
            LogHelper.logError();
        }

        if (cursor != null && cursor.moveToFirst()) {
            lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
        }

        if (cursor != null) {
            cursor.close();
        }

        return lookupKey;
    }

    /**
     * True only when both the phone and e-mail maps are empty; handles are not considered. Each
     * map is locked on its own, so the two checks are not one atomic snapshot.
     */
    public final boolean isIndexEmpty() {
        boolean phonesEmpty;
        synchronized (phonesByContactId) {
            phonesEmpty = phonesByContactId.isEmpty();
        }

        boolean emailsEmpty;
        synchronized (emailsByContactId) {
            emailsEmpty = emailsByContactId.isEmpty();
        }

        return phonesEmpty && emailsEmpty;
    }

    @Override
    public final void destroy() {
        synchronized (phonesByContactId) {
            phonesByContactId.clear();
        }

        synchronized (emailsByContactId) {
            emailsByContactId.clear();
        }
    }

    /**
     * Rebuilds each contact's methods in place and returns the same list. A contact keeps only its
     * existing JID methods: the method list is emptied, then those JIDs are added back, followed
     * by the indexed phones, e-mails and handle, all through getOrCreateContactMethod. Every
     * contact is marked complete first and must be a ContactImpl, or the cast throws.
     */
    public final List<Contact> attachContactMethods(List<Contact> list) {
        for (Contact currentContact : list) {
            ContentResolver contentResolver = context.getContentResolver();
            ((ContactImpl) currentContact).setIsComplete(true);
            String id = currentContact.getId();
            // JID methods are copied out before the list is reset so they can be re-added; every
            // other existing method is dropped.
            ArrayList tempJidMethodsDefaultPstns = new ArrayList();
            for (ContactMethod phone : currentContact.getContactMethods()) {
                if (phone.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                    tempJidMethodsDefaultPstns.add(phone);
                }
            }
            ((ContactImpl) currentContact).setContactMethods(Collections.emptyList());
            Iterator defaultConversationJidIterator = tempJidMethodsDefaultPstns.iterator();
            while (defaultConversationJidIterator.hasNext()) {
                ContactMethod jidMethod = (ContactMethod) defaultConversationJidIterator.next();
                ((ContactManager) listener).getOrCreateContactMethod(currentContact, jidMethod.getAddress(),
                        jidMethod.getContactMethodType(),
                        null, currentContact);
            }

            // The phone lock stays held while getOrCreateContactMethod runs for each number. The
            // e-mail step below reads only the set reference under its lock and iterates after
            // releasing it.
            synchronized (phonesByContactId) {
                Set phones = (Set) phonesByContactId.get(id);
                if (phones != null) {
                    for (PhoneEntry phoneEntry : (Set<PhoneEntry>) phones) {
                        ContactMethod.ContactMethodType ctype;
                        // Android's phone type codes 1, 2 and 3 are home, mobile and work; any
                        // other code, such as a custom type, becomes PSTN_OTHER. For example, type
                        // 2 yields PSTN_MOBILE.
                        switch (phoneEntry.type) {
                            case 1:
                                ctype = ContactMethod.ContactMethodType.PSTN_HOME;
                                break;
                            case 2:
                                ctype = ContactMethod.ContactMethodType.PSTN_MOBILE;
                                break;
                            case 3:
                                ctype = ContactMethod.ContactMethodType.PSTN_WORK;
                                break;
                            default:
                                ctype = ContactMethod.ContactMethodType.PSTN_OTHER;
                                break;
                        }

                        ((ContactManager) listener).getOrCreateContactMethod(currentContact, phoneEntry.number, ctype, null, currentContact);
                    }
                }
            }

            Set emails;
            synchronized (emailsByContactId) {
                emails = (Set) emailsByContactId.get(id);
            }

            if (emails != null) {
                for (EmailEntry emailEntry : (Set<EmailEntry>) emails) {
                    ((ContactManager) listener).getOrCreateContactMethod(currentContact, emailEntry.address, ContactMethod.ContactMethodType.EMAIL, null, currentContact);
                }
            }

            // Add the user handle, which may be null
            String handle;
            synchronized (handlesByContactId) {
                handle = (String) handlesByContactId.get(id);
            }
            ((ContactManager) listener).getOrCreateContactMethod(currentContact, handle, ContactMethod.ContactMethodType.HANDLER, null, currentContact);
        }

        // The returned list is the input list itself; its contacts were changed in place.
        return list;
    }

    /**
     * Runs three provider queries in order (phones, e-mails, handles) and adds their rows to the
     * maps. Nothing is cleared first, so existing entries stay. It returns early with nothing
     * loaded if there is no context or resolver. A failed query is logged and that part is
     * skipped, while the later parts still run.
     */
    public final void loadContactIndex() {
        if (context == null || context.getContentResolver() == null) {
            LogHelper.logDebug();
            return;
        }

        ContentResolver cr = context.getContentResolver();

        // Part 1: Load phone number index
        Cursor phoneCursor = null;
        // data1 holds the number and data2 its numeric type code.
        String[] CONTENT_PROJECTION_PHONE = {"contact_id", "data1", "data2", "data3"};
        try {
            phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    CONTENT_PROJECTION_PHONE, null, null, null);
        } catch (Exception e) {
            LogHelper.logError();
        }

        // moveToNext starts before the first row, so the loop visits every row; an empty result
        // skips the loop.
        if (phoneCursor != null && phoneCursor.getCount() > 0) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = null;
                try {
                    // strip out the e.g. "-"'s from the database
                    String noSeparatorsAddress = PhoneNumberUtils.stripSeparators(phoneCursor.getString(phoneCursor.getColumnIndex("data1")));
                    // Separators are stripped before formatting, so for example "555-0100" reaches
                    // formatAddress as "5550100".
                    phoneNumber = PhoneNumberHelper.formatAddress(noSeparatorsAddress);
                } catch (Exception e) {
                    // A row that throws during normalizing is skipped, because phoneNumber stays
                    // null and fails the check below.
                    LogHelper.logError();
                }

                if (!StringUtils.isEmpty(phoneNumber) && PhoneNumberHelper.isValidPhoneString(phoneNumber)) {
                    int type = phoneCursor.getInt(phoneCursor.getColumnIndex("data2"));
                    // The id is read as an int and turned into a string key such as "42".
                    // attachContactMethods looks it up with the contact's getId string, so both
                    // must use the same form.
                    String contactId = String.valueOf(phoneCursor.getInt(phoneCursor.getColumnIndex("contact_id")));
                    PhoneEntry entry = new PhoneEntry(phoneNumber, type);

                    synchronized (phonesByContactId) {
                        Set list = (Set) phonesByContactId.get(contactId);
                        // The first number for a contact creates its set; later numbers for that
                        // contact join the same set.
                        if (list == null) {
                            list = new HashSet();
                            list.add(entry);
                            phonesByContactId.put(contactId, list);
                        } else {
                            list.add(entry);
                        }
                    }
                }
            } // end while
        }

        if (phoneCursor != null) {
            phoneCursor.close();
        }

        // Part 2: Load e-mail address index
        Cursor emailCursor = null;
        String[] CONTENT_PROJECTION_EMAIL = {"contact_id", "data1", "data2", "data3"};
        try {
            emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    CONTENT_PROJECTION_EMAIL, null, null, null);
        } catch (Exception e) {
            LogHelper.logError();
        }

        if (emailCursor != null && emailCursor.getCount() > 0) {
            while (emailCursor.moveToNext()) {
                String address = emailCursor.getString(emailCursor.getColumnIndex("data1"));
                // Only addresses that AddressTypeUtil rates as type 1, checked on the lowercase
                // form, are indexed. The address is stored with its original casing.
                if (address != null && AddressTypeUtil.getAddressType(address.toLowerCase()) == 1) {
                    String contactId = String.valueOf(emailCursor.getInt(emailCursor.getColumnIndex("contact_id")));
                    EmailEntry entry = new EmailEntry(address);

                    synchronized (emailsByContactId) {
                        Set list = (Set) emailsByContactId.get(contactId);
                        if (list == null) {
                            list = new HashSet();
                            list.add(entry);
                            emailsByContactId.put(contactId, list);
                        } else {
                            list.add(entry);
                        }
                    }
                }
            } // end while
        }

        if (emailCursor != null) {
            emailCursor.close();
        }

        // Part 3: Load user handle index
        String[] CONTENT_PROJECTION_JID = {"contact_id", "data1"};
        String[] JID_QUERY_ARGS_DEFAULT = {"np://user/%"};
        String WHERE_PHONE_TYPE = "data1 LIKE ?";
        Cursor jidCursor = null;
        try {
            jidCursor = cr.query(ContactsContract.Data.CONTENT_URI, CONTENT_PROJECTION_JID,
                    WHERE_PHONE_TYPE, JID_QUERY_ARGS_DEFAULT, null);
        } catch (Exception e) {
            LogHelper.logError();
        }

        if (jidCursor != null && jidCursor.getCount() > 0) {
            while (jidCursor.moveToNext()) {
                String jid = jidCursor.getString(jidCursor.getColumnIndex("data1"));
                // The prefix is checked again because SQLite's LIKE ignores case for ASCII
                // letters, while startsWith does not.
                if (jid.startsWith("np://user/")) {
                    String contactID = jidCursor.getString(jidCursor.getColumnIndex("contact_id"));
                    String handle = jid.substring(jid.lastIndexOf("/") + 1);
                    synchronized (handlesByContactId) {
                        // put overwrites, so each contact keeps one handle: the last matching row
                        // read wins.
                        handlesByContactId.put(contactID, handle);
                    }
                }
            }
        }

        if (jidCursor != null) {
            jidCursor.close();
        }
    }

    /**
     * One indexed e-mail address, as read from the provider.
     */
    public final class EmailEntry {
        public final String address;

        public EmailEntry(String address) {
            this.address = address;
        }
    }

    /**
     * One indexed phone: the normalized number and the raw provider type code, which
     * attachContactMethods maps to a PSTN type.
     */
    public final class PhoneEntry {
        public final String number;
        public final int type;

        public PhoneEntry(String number, int type) {
            this.number = number;
            this.type = type;
        }
    }
}
