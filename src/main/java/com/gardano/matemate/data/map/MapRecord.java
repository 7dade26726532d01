/*
 * Base for rows read from the map database. The constructor stores the database and at once calls
 * the subclass's hydrate on the given cursor. That call runs before any subclass field initializer
 * or constructor body, so hydrate must not depend on them. Unlike DatabaseRecord there is no save
 * path, so nothing here is written back.
 */
package com.gardano.matemate.data.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/////////////////////////////////////////////////////////////////////////////////
///  Mapping Classes
///
/////////////////////////////////////////////////////////////////////////////////
public abstract class MapRecord {

    private SQLiteDatabase database;

    private boolean dirty;

    private long id;

    private static DateFormat dateTimeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static DateFormat dateTimeFormat2 =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MapRecord(SQLiteDatabase database,Cursor cursor)  {
        this.database = database;
        hydrate(cursor);
    }

    protected final void setId(long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }

    public abstract void hydrate(Cursor cursor);

    protected final  void setDirty(boolean value) {
        dirty = value;
    }
}
