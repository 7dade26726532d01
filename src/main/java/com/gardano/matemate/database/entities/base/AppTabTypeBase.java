/*
 * Loads single rows of mt_app_tab_type into AppTabType objects. findByPk queries the three listed
 * columns for one pk and builds an AppTabType from the first row. Constructing it runs hydrate,
 * which copies pk, alias and name from the cursor. A missing column raises a RecordException.
 */
package com.gardano.matemate.database.entities.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.DatabaseRecord;
import com.gardano.matemate.database.RecordException;
import com.gardano.matemate.database.entities.AppTabType;

public abstract class AppTabTypeBase extends DatabaseRecord {

    /*  # TODO
	* Check for index on pk
	* All columns Named Explicitly
	* All columns Listed Explicitly  
    */
    private static String[] columns = new String [] {
            "pk",
            "alias" ,  "name" };


    
    /**
     * Returns null when no row has that pk. The pk is a long, so joining it into the selection
     * yields plain SQL such as "pk = 7".
     */
    public static AppTabType findByPk(SQLiteOpenHelper helper, long pk) {
        
        SQLiteDatabase db = helper.getReadableDatabase();
        
        // In this query overload the last argument is the ORDER BY clause, so "1" sorts by the
        // first selected column; only the first row is read.
        Cursor c = db.query("mt_app_tab_type", columns, "pk = " + pk, null, null, null, "1");
            
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
            return null;
        }

        // Built before close because hydrate reads from the open cursor.
        AppTabType appTabType = new AppTabType(helper, c);
        c.close();
        return appTabType;
    }

    private String alias;
    private String name;

    public AppTabTypeBase(SQLiteOpenHelper helper, Cursor cursor) {
        super(helper, cursor);
    }
    
    public final String getAlias() {
        return this.alias;
    }
    
    @Override
    public final void hydrate(Cursor cursor) {
        if (cursor.isClosed())
            throw new RecordException(this, "Tried to hyrdate AppTabType from closed cursor.");

        try {
            setPk(cursor.getLong(cursor.getColumnIndexOrThrow("pk")));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'pk' from table 'mt_app_tab_type'", e);
        }
        try {
            this.alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'alias' from table 'mt_app_tab_type'", e);
        }
        try {
            this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'name' from table 'mt_app_tab_type'", e);
        }
        
        setLoaded(true);
    }
}
