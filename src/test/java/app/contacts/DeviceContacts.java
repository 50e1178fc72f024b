package app.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device address book for tests: a contacts provider holding a few contacts with their phone
 * numbers, e-mail addresses and user handles, answering the queries the app makes.
 */
public final class DeviceContacts extends ContentProvider {

    private static final class Row {
        final long contactId;
        final String lookupKey;
        final String displayName;
        final String mimeType;
        final String data1;
        final int data2;

        Row(long contactId, String lookupKey, String displayName, String mimeType, String data1, int data2) {
            this.contactId = contactId;
            this.lookupKey = lookupKey;
            this.displayName = displayName;
            this.mimeType = mimeType;
            this.data1 = data1;
            this.data2 = data2;
        }
    }

    private final List<Row> rows = new ArrayList<>();

    /** Registers the provider under the contacts authority and returns it. */
    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with a mobile number (may be null) and an e-mail address (may be null). */
    public DeviceContacts add(long id, String lookupKey, String displayName, String mobile, String email) {
        rows.add(new Row(id, lookupKey, displayName, null, null, 0));
        if (mobile != null) {
            rows.add(new Row(id, lookupKey, displayName, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, mobile,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        }
        if (email != null) {
            rows.add(new Row(id, lookupKey, displayName, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, 0));
        }
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        String mimeType;
        if (path.startsWith("/data/phones")) {
            mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        } else if (path.startsWith("/data/emails")) {
            mimeType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        } else if (path.startsWith("/data")) {
            mimeType = "handle";
        } else {
            mimeType = null;
        }
        if (projection == null) {
            projection = new String[]{"_id", "contact_id", "lookup", "display_name", "data1", "data2"};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Row row : rows) {
            boolean kind = mimeType == null ? row.mimeType == null
                    : "handle".equals(mimeType) ? row.data1 != null && row.data1.startsWith("np://user/")
                    : mimeType.equals(row.mimeType);
            if (!kind || !matches(row, selection, selectionArgs)) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = column(row, projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** The selections the app uses: visible group, lookup key, or one phone number. */
    private static boolean matches(Row row, String selection, String[] args) {
        if (selection == null || selection.startsWith("in_visible_group")) {
            return true;
        }
        if (selection.startsWith("lookup")) {
            return row.lookupKey.equals(args[0]);
        }
        if (selection.startsWith("data1=") || selection.startsWith("data1 =")) {
            return args[0].equals(row.data1);
        }
        return true;
    }

    private static Object column(Row row, String name) {
        switch (name) {
            case "_id":
            case "contact_id":
                return row.contactId;
            case "lookup":
                return row.lookupKey;
            case "display_name":
                return row.displayName;
            case "has_phone_number":
                return 1;
            case "starred":
                return 0;
            case "data1":
                return row.data1;
            case "data2":
                return row.data2;
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
