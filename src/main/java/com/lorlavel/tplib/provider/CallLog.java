package com.lorlavel.tplib.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The old app's own call log: its calls with the caller's member id, username and avatar beside
 * the usual number, date, duration, type and new flag.
 */
public final class CallLog {

    public static final String AUTHORITY = "com.lorlavel.textplus.calllog";

    private CallLog() { }

    public static final class Calls {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/calls");

        private Calls() { }
    }

    /** Keeps the rows in a local database. */
    public static final class Provider extends ContentProvider {

        private static final String TABLE = "calls";

        private SQLiteOpenHelper helper;

        @Override
        public boolean onCreate() {
            helper = new SQLiteOpenHelper(getContext(), "calllog.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, number TEXT,"
                            + " date INTEGER, duration INTEGER, new INTEGER, memberid TEXT, username TEXT, avatarUrl TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/vnd.lorlavel.call";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = helper.getWritableDatabase().insert(TABLE, null, values);
            return id < 0 ? null : ContentUris.withAppendedId(Calls.CONTENT_URI, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        }
    }
}
