/*
 * Installs a prebuilt SQLite file as the app's master.sqlite database and reports whether that
 * file exists. replaceDatabase opens the given file and passes the stream to writeDatabaseFile.
 * That method deletes any existing database file, copies the bytes across in 8192-byte chunks, and
 * records version 1 under last_db_version in a private preferences file. onCreate and onUpgrade do
 * nothing, so the tables come only from the copied file.
 */
package com.gardano.matemate.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class MasterDatabaseHelper extends SQLiteOpenHelper {

    private Application application;

    public MasterDatabaseHelper(Application application) {
        // Version 1 matches the value stored in preferences after a copy; the null argument
        // selects the default cursor factory.
        super(application, "master.sqlite", null, 1);

        this.application = application;
    }

    /**
     * If the helper opens a database before any file is copied, SQLite creates an empty
     * master.sqlite with no tables, and isDatabaseInstalled then returns true.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int previousVersion, int incomingVersion) {
    }

    // Replaces the installed master database with the given file
    public static void replaceDatabase(Context context, File tmpDb) {
        try {
            FileInputStream inputStream = new FileInputStream(tmpDb);
            writeDatabaseFile(context, inputStream);
        } catch (FileNotFoundException e) {
            AppLog.errorWithThrowable("MasterDatabaseManager",
                    "Failed to replace db: ", e);
            // The error is logged and rethrown unchecked; the installed database is untouched
            // because nothing has been deleted yet.
            throw new RuntimeException(e);
        }
    }

    private static void writeDatabaseFile(Context context, InputStream inputStream) {

        // Create Preferences
        String PREFS_NAME = "com.gardano.matemate.db.master.db_prefs";

        try {
            File dbFile = context.getDatabasePath("master.sqlite");

            //So you've to create all directory you your self
            dbFile.getParentFile().mkdirs();

            // The old file is removed before writing; if deletion fails, nothing is copied and the
            // caller gets a RuntimeException.
            if (dbFile.exists()) {
                boolean deleted = dbFile.delete();
                if (!deleted) {
                    AppLog.logError("MasterDatabaseManager",
                            "Failed to delete database: " + dbFile.getAbsolutePath());
                    throw new Exception("Failed to delete database");
                }
            }

            BufferedOutputStream outputStream =
                    new BufferedOutputStream(new FileOutputStream(dbFile));
            int bufSize = 8192;
            byte[] ar = new byte[bufSize];
            int len = 0;

            // Copy the data
            while ((len = inputStream.read(ar, 0, ar.length)) >= 0) {
                outputStream.write(ar, 0, len);
            }

            outputStream.flush();
            outputStream.close();

            inputStream.close();

            // Write the master database version to the preferences
            SharedPreferences.Editor editor =
                    context.getSharedPreferences(PREFS_NAME, 0).edit();

            editor.putInt("last_db_version", 1);

            editor.commit();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isDatabaseInstalled(Application application) {
        return application.getDatabasePath("master.sqlite").exists();
    }
}
