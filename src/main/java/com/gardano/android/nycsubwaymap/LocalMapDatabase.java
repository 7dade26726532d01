package com.gardano.android.nycsubwaymap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps per-map download state in a local SQLite table: whether the map is downloaded, its last
 * modification time and whether an update is available. Each setter first updates every row with
 * the map_id and inserts a new row only when none matched, so it works whether or not the map has
 * been seen before. The two readers return false when no row exists and read only the first
 * matching row. Schema version 1; both onCreate and onUpgrade drop and recreate the table, so a
 * version bump discards all stored state.
 */
public final class LocalMapDatabase extends SQLiteOpenHelper {
    public LocalMapDatabase(Context context) {
        super(context, "nycmate_local_db", null, 1);
    }

    /**
     * Only called when an update matched no rows; map_id has no unique constraint, so calling it
     * directly could create duplicates.
     */
    private void insertMapInfo(int mapId, boolean isDownloaded, long lastMod, boolean updateAvailable) {
        ContentValues insertValues = new ContentValues(4);
        insertValues.put("map_id", Integer.valueOf(mapId));
        insertValues.put("is_downloaded", Integer.valueOf(isDownloaded ? 1 : 0));
        insertValues.put("last_mod", Long.valueOf(lastMod));
        insertValues.put("update_available", Integer.valueOf(updateAvailable ? 1 : 0));
        getWritableDatabase().insert("local_map_info", null, insertValues);
    }

    /**
     * Recording a download also clears update_available, since the stored copy now matches
     * lastMod.
     */
    public final void markDownloaded(int mapId, long lastMod) {
        ContentValues updateValues = new ContentValues(3);
        updateValues.put("last_mod", Long.valueOf(lastMod));
        updateValues.put("is_downloaded", Integer.valueOf(1));
        updateValues.put("update_available", Integer.valueOf(0));
        // update returns the number of rows changed; zero means this map has no row yet.
        if(getWritableDatabase().update("local_map_info", updateValues, "map_id=" + mapId, null) <= 0)
            insertMapInfo(mapId, true, lastMod, false);
    }

    /**
     * Returns false when the map has no row.
     */
    public final boolean isDownloaded(int mapId) {
        Cursor queryCursor = getReadableDatabase().query("local_map_info", new String[]{"is_downloaded"}, "map_id=" + mapId, null, null, null, null);
        queryCursor.moveToFirst();
        boolean downloaded = false;
        if(!queryCursor.isAfterLast())
            downloaded = queryCursor.getInt(0) == 1;
        queryCursor.close();
        return downloaded;
    }

    /**
     * Only is_downloaded changes on an existing row; a new row gets lastMod 0 and no pending
     * update.
     */
    public final void clearDownloaded(int mapId) {
        ContentValues updateValues = new ContentValues(1);
        updateValues.put("is_downloaded", Integer.valueOf(0));
        if(getWritableDatabase().update("local_map_info", updateValues, "map_id=" + mapId, null) <= 0)
            insertMapInfo(mapId, false, 0L, false);
    }

    /**
     * Returns false when the map has no row.
     */
    public final boolean isUpdateAvailable(int mapId) {
        Cursor queryCursor = getReadableDatabase().query("local_map_info", new String[]{"update_available"}, "map_id=" + mapId, null, null, null, null);
        queryCursor.moveToFirst();
        boolean updateAvailable = false;
        if(!queryCursor.isAfterLast())
            updateAvailable = queryCursor.getInt(0) == 1;
        queryCursor.close();
        return updateAvailable;
    }

    /**
     * A map with no row is recorded as not downloaded, with an update pending.
     */
    public final void markUpdateAvailable(int mapId) {
        ContentValues updateValues = new ContentValues(1);
        updateValues.put("update_available", Integer.valueOf(1));
        if(getWritableDatabase().update("local_map_info", updateValues, "map_id=" + mapId, null) <= 0)
            insertMapInfo(mapId, false, 0L, true);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS local_map_info");
        db.execSQL("CREATE TABLE local_map_info (_id integer primary key autoincrement, map_id integer not null default 0, is_downloaded integer not null default 0, last_mod bigint not null default 0, update_available integer not null default 0 )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes the table and starts empty, same as a fresh install.
        db.execSQL("DROP TABLE IF EXISTS local_map_info");
        db.execSQL("CREATE TABLE local_map_info (_id integer primary key autoincrement, map_id integer not null default 0, is_downloaded integer not null default 0, last_mod bigint not null default 0, update_available integer not null default 0 )");
    }
}
