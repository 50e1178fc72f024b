package com.lorlavel.tplib.smslib.extra;

/**
 * Base column names for tables that contain text based entries.
 */
public interface BaseColumns {
    /**
     * The "_id" (SQLite rowid) column.
     */
    public static final String _ID = "_id";

    /**
     * The count of entries in an entire data set.
     */
    public static final String _COUNT = "_count";
}
