package com.gardano.matemate.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Base for table rows; subclasses fill their fields from the cursor's current row.
 */
public abstract class DatabaseRecord {

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // The helper to this database we get...
    private SQLiteOpenHelper helper;

    private boolean loaded;

    // True when the record has no positive pk
    private boolean isNew;

    // Everything should have a pk
	private long pk;

	/**
	 * Method to set loaded
	 * @param loaded
	 */
    protected final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

	/**
	 * Method hydrate to hydrate from a cursor (as all classes should do)
	 * @param cursor
	 */
	public abstract void hydrate(Cursor cursor);

	/***
	 * Constructor to create record
	 * @param helper
	 * @param cursor
	 */
    public DatabaseRecord(SQLiteOpenHelper helper, Cursor cursor) {
        this.helper = helper;
        // hydrate runs inside this constructor, before subclass field initializers, so subclass
        // fields set in hydrate must not have initializers.
        hydrate(cursor);
    }

	/**
	 * The record's pk
	 */
    public final long getId() {
        return this.pk;
    }

	/**
	 * Method setPk to set the pk
	 * Also will set is new based on the pk
	 * @param pk
	 */
    protected final void setPk(long pk) {
        this.pk = pk;
		// Zero and negative pks both count as new.
		this.isNew = this.pk <= 0;
    }
}
