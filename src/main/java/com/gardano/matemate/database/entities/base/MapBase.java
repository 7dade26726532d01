/*
 * Looks up one row of mt_map by its alias and turns it into a Map object. findByAlias binds the
 * alias as a query argument, limits the result to one row and, if a row exists, constructs a Map.
 * That constructor runs hydrate, which copies pk, alias, short_name, full_name, included and
 * map_type_pk from the cursor. Any column that is missing or unreadable raises a RecordException
 * naming it.
 */
package com.gardano.matemate.database.entities.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.DatabaseRecord;
import com.gardano.matemate.database.RecordException;
import com.gardano.matemate.database.entities.Map;

/*
 * TODO
 * Check for index on pk
 * All columns Named Explicitly
 * All columns Listed Explicitly
 */
public abstract class MapBase extends DatabaseRecord {

    private static String[] columns = {
            "pk",
            "alias",
            "short_name",
            "full_name",
            "included",
            "map_type_pk"};


    /**
     * Returns null when no row matches. The alias is bound to the ? placeholder rather than joined
     * into the SQL, so quotes in it are matched literally.
     */
    public static Map findByAlias(SQLiteOpenHelper helper, String alias) {

        SQLiteDatabase db = helper.getReadableDatabase();

        // The final "1" is the LIMIT argument of this overload, so at most one matching row comes
        // back.
        Cursor c = db.query("mt_map", columns, "alias = ?", new String[]{alias}, null, null, null, "1");

        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return null;
        }

        // Created while the cursor is still open, since hydrate reads from it; the cursor is
        // closed on both return paths.
        Map map = new Map(helper, c);
        c.close();
        return map;
    }

    private int mapTypePk;
    private String shortName;
    private String fullName;
    private int included;
    private String alias;

    /**
     * Fields have no initializers, so the values hydrate sets during the superclass constructor
     * are kept.
     */
    public MapBase(SQLiteOpenHelper helper, Cursor cursor) {
        super(helper, cursor);
    }

    public final String getAlias() {
        return this.alias;
    }

    @Override
    public final void hydrate(Cursor cursor) {
        if (cursor.isClosed())
            throw new RecordException(this, "Tried to hyrdate Map from closed cursor.");

        // setPk marks the record as new when the pk is zero or negative.
        try {
            setPk(cursor.getLong(cursor.getColumnIndexOrThrow("pk")));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'pk' from table 'mt_map'", e);
        }
        try {
            this.alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'alias' from table 'mt_map'", e);
        }
        try {
            this.shortName = cursor.getString(cursor.getColumnIndexOrThrow("short_name"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'short_name' from table 'mt_map'", e);
        }
        try {
            this.fullName = cursor.getString(cursor.getColumnIndexOrThrow("full_name"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'full_name' from table 'mt_map'", e);
        }
        // included is kept as the column's raw integer rather than converted to a boolean.
        try {
            this.included = cursor.getInt(cursor.getColumnIndexOrThrow("included"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'included' from table 'mt_map'", e);
        }
        try {
            this.mapTypePk = cursor.getInt(cursor.getColumnIndexOrThrow("map_type_pk"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'map_type_pk' from table 'mt_map'", e);
        }

        setLoaded(true);
    }

    public final String getFullName() {
        return this.fullName;
    }

    public final int getMapTypePk() {
        return this.mapTypePk;
    }
}
