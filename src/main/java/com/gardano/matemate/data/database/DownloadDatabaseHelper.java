/*
 * Opens the download.sqlite database at schema version 1 and defines its single mt_download table,
 * which tracks each download by a unique alias with its type and three version numbers. Creation
 * and upgrade run the same drop-and-create statements, so any version change discards all stored
 * rows rather than migrating them.
 */
package com.gardano.matemate.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private Context context;

    public DownloadDatabaseHelper(Context context) {
        super(context, "download.sqlite", null, 1);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS 'mt_download';");
        // alias is UNIQUE, so inserting a second row with the same alias fails, and the three
        // version columns default to 0.
        db.execSQL("CREATE TABLE \"mt_download\" ( \"pk\" INTEGER PRIMARY KEY AUTOINCREMENT, \"download_type\" TEXT NOT NULL, \"alias\" TEXT UNIQUE NOT NULL, \"downloaded_version_number\" INTEGER NOT NULL DEFAULT 0, \"available_version_number\" INTEGER NOT NULL DEFAULT 0, \"required_bundle_version\" INTEGER NOT NULL DEFAULT 0 )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first lets the create below run whatever state the old table was in.
        db.execSQL("DROP TABLE IF EXISTS 'mt_download';");
        db.execSQL("CREATE TABLE \"mt_download\" ( \"pk\" INTEGER PRIMARY KEY AUTOINCREMENT, \"download_type\" TEXT NOT NULL, \"alias\" TEXT UNIQUE NOT NULL, \"downloaded_version_number\" INTEGER NOT NULL DEFAULT 0, \"available_version_number\" INTEGER NOT NULL DEFAULT 0, \"required_bundle_version\" INTEGER NOT NULL DEFAULT 0 )");
    }

}
