package com.lorlavel.tplib.model;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * What the old app's address books share: the contact pictures. A picture is read from the
 * device's contacts provider; when there is one it is returned at once, so the listener is not
 * called for it.
 */
public abstract class BaseContacts {

    /** The size a contact picture is shown at. */
    public enum ContactImageSize { SMALL }

    /** Told of a contact picture that arrives after the call that asked for it. */
    public interface ContactImageListener {

        enum Result { NEW_IMAGE_SUCCESS }

        void contactImageDownloaded(Uri uri, Bitmap image, Result result);
    }

    protected final Context context;

    protected BaseContacts(Context context) {
        this.context = context;
    }

    /** The device contact's thumbnail, or null when the contact has none. */
    protected Bitmap loadContactPhoto(long contactId) {
        if (contactId <= 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream in = null;
        try {
            in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
