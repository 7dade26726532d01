/*
 * Loads single rows of mt_map_type into MapType objects. findByPk queries the three listed columns
 * for one pk and returns null when none matches. Otherwise it constructs a MapType from the first
 * row, whose constructor runs hydrate to read pk, alias and name. A missing column raises a
 * RecordException naming it.
 */
package com.gardano.matemate.database.entities.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.DatabaseRecord;
import com.gardano.matemate.database.RecordException;
import com.gardano.matemate.database.entities.MapType;

public abstract class MapTypeBase extends DatabaseRecord {

/*  # TODO
	* Check for index on pk
	* All columns Named Explicitly
	* All columns Listed Explicitly  
    */ 
    private static String[] columns = new String [] {
            "pk",
            "alias" ,  "name" };


    
    public static MapType findByPk(SQLiteOpenHelper helper, long pk) {
        
        SQLiteDatabase db = helper.getReadableDatabase();
        
        // The pk is a long joined into the selection, e.g. "pk = 3". The trailing "1" is the ORDER
        // BY argument of this overload, which sorts by the first selected column.
        Cursor c = db.query("mt_map_type", columns, "pk = " + pk, null, null, null, "1");
            
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return null;
        }

        // Constructed before close because hydrate reads the cursor's current row.
        MapType map_type = new MapType(helper, c);
        c.close();
        return map_type;
    }

    private String alias;
    private int name;

    /**
     * Fields have no initializers, so the values hydrate sets during the superclass constructor
     * are kept.
     */
    public MapTypeBase(SQLiteOpenHelper helper, Cursor cursor) {
        super(helper, cursor);
    }
    
    public final String getAlias() {
        return this.alias;
    }
    
    @Override
    public final void hydrate(Cursor cursor) {
        if (cursor.isClosed())
            throw new RecordException(this, "Tried to hyrdate MapType from closed cursor.");

        try {
            setPk(cursor.getLong(cursor.getColumnIndexOrThrow("pk")));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'pk' from table 'mt_map_type'", e);
        }
        try {
            this.alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'alias' from table 'mt_map_type'", e);
        }
        try {
            this.name = cursor.getInt(cursor.getColumnIndexOrThrow("name"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'name' from table 'mt_map_type'", e);
        }
        
        setLoaded(true);
    }
}
