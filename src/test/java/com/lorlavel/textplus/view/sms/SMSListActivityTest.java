package com.lorlavel.textplus.view.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old app's SMS list, launched by explicit intent, shows the threads of the SMS provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSListActivityTest {

    /** The device's SMS store: thread 7 with a read and a newer unread message. */
    public static class SmsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Telephony.Sms.THREAD_ID, Telephony.Sms.ADDRESS,
                    Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.READ});
            cursor.addRow(new Object[] {"7", "5551234567", "see you at noon", 2000L, 0});
            cursor.addRow(new Object[] {"7", "5551234567", "hello", 1000L, 1});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void showsTheNewestMessageOfEachThread() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        SMSListActivity activity = Robolectric.buildActivity(SMSListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.sms_list);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30_000));

        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("see you at noon", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("5551234567", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.badge)).getText().toString());
    }
}
