/*
 * Base for records stored through an SQLiteOpenHelper, where subclasses supply the table name, key
 * column, column values and loading from a cursor. save inserts a row when the id is zero or below
 * and otherwise updates the row by key. It does nothing while the record is not dirty. New records
 * get id 0 and the dirty flag from init, while records built from a cursor depend on the
 * subclass's hydrate to set the id and clear the flag.
 */
package com.gardano.matemate.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class DatabaseRecord {

    private SQLiteOpenHelper helper;

    /**
     * Setters raise this flag and a successful save clears it, so unchanged records cost no
     * database write.
     */
    private boolean dirty;

    private boolean synced;

    private long id;

    private static DateFormat dateTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static DateFormat dateTimeFormat2 =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Derived from the id in setId, so it always agrees with the current id.
     */
    private boolean isNew;

    public DatabaseRecord(SQLiteOpenHelper helper) {
        this.helper = helper;
        init();
    }

    public DatabaseRecord(SQLiteOpenHelper helper, Cursor cursor)  {
        this.helper = helper;
        hydrate(cursor);
    }

    protected void init() {
        setId(0L);
        // Starting dirty ensures the first save of a new record inserts it even if no setter was
        // called.
        dirty = true;
        synced = true;
    }



    protected final void setId(long id) {
        this.id = id;
        // An id of 0 from init or -1 from a failed insert both count as not yet stored.
        this.isNew = this.id <= 0;
    }



    public abstract void hydrate(Cursor cursor);

    protected final  void setDirty(boolean value) {
        dirty = value;
    }

    public final  void save() {

        // A clean record is skipped, including one just hydrated from its row.
        if (!dirty) return;

        ContentValues contentValues = toContentValues();
        if (isNew) {
            // The row id returned by insert becomes the key; a failed insert returns -1, which
            // keeps the record new and dirty, so the next save tries again.
            setId(helper.getWritableDatabase().insert(getTableName(),null,contentValues));
            if (isNew) return;
        } else {

            // The id is written into the where clause as a number, so exactly the row whose key
            // column equals it is changed.
            helper.getWritableDatabase().update(getTableName(),contentValues,
                    getKeyColumn() + " = " + id, null);
        }
        synced = true;
        dirty = false;

    }

    public abstract String getTableName();

    public abstract String getKeyColumn();

    public abstract ContentValues toContentValues();


}
