/*
 * Loads rows of mt_app_tab into AppTab objects. findAll queries the seven listed columns, steps
 * through the cursor and builds one AppTab per row. DatabaseRecord's constructor calls hydrate,
 * which reads each column by name from the cursor's current row into the fields. A missing column
 * or a failed read is printed and rethrown as a RecordException that names the column.
 */
package com.gardano.matemate.database.entities.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.DatabaseRecord;
import com.gardano.matemate.database.RecordException;
import com.gardano.matemate.database.entities.AppTab;

import java.util.ArrayList;
import java.util.List;

public abstract class AppTabBase extends DatabaseRecord {

    /*  # TODO
	* Check for index on pk
	* All columns Named Explicitly
	* All columns Listed Explicitly  
    */
    private static String[] columns = new String [] {
            "pk",
            "tab_type_pk" ,   "alias" ,  "name" ,  "description" ,  "extra_info" ,  "display_order" };


    
    /**
     * order is passed through as the ORDER BY clause, e.g. "display_order"; null leaves row order
     * to SQLite. An empty table yields an empty list, and the cursor is closed on both paths.
     */
    public static List findAll(SQLiteOpenHelper helper, String order) {
        List all = new ArrayList();
        
        SQLiteDatabase db = helper.getReadableDatabase();
        
        Cursor c = db.query("mt_app_tab", columns, null, null, null, null, order);
            
        c.moveToFirst();
        if (c.isAfterLast()) {
            c.close();
        } else {
            
            while(!c.isAfterLast()) {
                // The constructor reads the cursor's current row, so it must run before moveToNext
                // advances the cursor.
                AppTab appTab = new AppTab(helper, c);
                all.add(appTab);
                c.moveToNext(); 
            }
			c.close();
        }

        return all;
    }

    private int tabTypePk;
    private String alias;
    private String name;
    private String description;
    private String extraInfo;

    /**
     * The superclass constructor runs hydrate before this class's field initializers would run.
     * The fields here have none, so the values set by hydrate are kept; adding an initializer
     * would overwrite them.
     */
    public AppTabBase(SQLiteOpenHelper helper, Cursor cursor) {
        super(helper, cursor);
    }
    
    public final int getTabTypePk() {
        return this.tabTypePk;
    }

    @Override
    public final void hydrate(Cursor cursor) {
        if (cursor.isClosed())
            throw new RecordException(this, "Tried to hyrdate AppTab from closed cursor.");

        try {
            // setPk also marks the record as new when the pk is zero or negative, so a row with pk
            // 0 counts as new.
            setPk(cursor.getLong(cursor.getColumnIndexOrThrow("pk")));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'pk' from table 'mt_app_tab'", e);
        }
        // Each column is read in its own try, so the RecordException names the exact column that
        // failed. getColumnIndexOrThrow fails when that name is absent from the cursor.
        try {
            this.tabTypePk = cursor.getInt(cursor.getColumnIndexOrThrow("tab_type_pk"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'tab_type_pk' from table 'mt_app_tab'", e);
        }
        try {
            this.alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'alias' from table 'mt_app_tab'", e);
        }
        try {
            this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'name' from table 'mt_app_tab'", e);
        }
        try {
            this.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'description' from table 'mt_app_tab'", e);
        }
        try {
            this.extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("extra_info"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'extra_info' from table 'mt_app_tab'", e);
        }
        try {
            this.displayOrder = cursor.getInt(cursor.getColumnIndexOrThrow("display_order"));
            setLoaded(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RecordException(this, "Error fetching column 'display_order' from table 'mt_app_tab'", e);
        }
        
        setLoaded(true);
    }
    public final String getAlias() {
        return this.alias;
    }
    public final String getName() {
        return this.name;
    }
    public final String getDescription() {
        return this.description;
    }
    public final String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Filled from display_order by hydrate like the other fields; it has no initializer, so the
     * value set during construction stays.
     */
    private int displayOrder;
}
