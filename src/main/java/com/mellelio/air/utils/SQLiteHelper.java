/*
 * Keeps one row per station in a single table keyed by title and state name, created on first open
 * at version 1. Reads and updates both find a row by that same key pair. Callers get a string mark
 * for a station, or replace its link and thumbnail while its favourite mark stays as it is.
 */
package com.mellelio.air.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stations stored by title and state name, with their link, thumbnail and favourite mark.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "radio.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_STATIONS = "stations";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_STATENAME = "statename";
    public static final String COLUMN_LINK = "link";
    public static final String COLUMN_THUMBNAIL = "thumbnail";
    public static final String COLUMN_FAVOURITE = "favourite";

    /**
     * Arguments go in title, then state name order; every query and update here passes them that
     * way.
     */
    private static final String WHERE_STATION = COLUMN_TITLE + " = ? AND " + COLUMN_STATENAME + " = ?";

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets one title appear under several states, but inserting the same
        // title and state twice fails. A row inserted without a favourite value gets 0.
        db.execSQL("CREATE TABLE " + TABLE_STATIONS + " ("
                + COLUMN_TITLE + " TEXT NOT NULL, "
                + COLUMN_STATENAME + " TEXT NOT NULL, "
                + COLUMN_LINK + " TEXT, "
                + COLUMN_THUMBNAIL + " TEXT, "
                + COLUMN_FAVOURITE + " INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (" + COLUMN_TITLE + ", " + COLUMN_STATENAME + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The favourite mark of the station as a string ("1" for a favourite), or null when the
     * station is not stored.
     */
    public String checkWhetherFavoriteAdded(String title, String statename) {
        // Only the favourite column is read, and at most one row can match because title and state
        // name form the key.
        Cursor cursor = getReadableDatabase().query(TABLE_STATIONS, new String[]{COLUMN_FAVOURITE},
                WHERE_STATION, new String[]{title, statename}, null, null, null);
        // The finally block closes the cursor whether or not a row was found.
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void updateStreamingUrl(String title, String statename, String link, String thumbnail) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LINK, link);
        values.put(COLUMN_THUMBNAIL, thumbnail);
        // Only the link and thumbnail change. A station with no stored row is left unchanged,
        // since update inserts nothing.
        getWritableDatabase().update(TABLE_STATIONS, values, WHERE_STATION, new String[]{title, statename});
    }
}
