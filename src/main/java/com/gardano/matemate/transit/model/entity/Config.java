/*
 * Maps one mm_config row, a name and value pair, onto a MapRecord. hydrate copies both text
 * columns from the cursor's current row and ends with the record marked clean.
 */
package com.gardano.matemate.transit.model.entity;

import android.database.Cursor;

import com.gardano.matemate.data.map.MapRecord;
import com.gardano.matemate.data.map.MapRecordException;

public abstract class Config extends MapRecord {

    /**
     * The columns to pluck from mm_config
     */
    public static final String[] columns = new String[] { "name", "value" };

    protected Config () {
        super(null,null);
    }

    private String name;

    private String value;

    @Override
    public final void hydrate(final Cursor cursor) {
        // A closed cursor is rejected before any field changes.
        if (cursor.isClosed()) {
            throw new MapRecordException(this, "Tried to hyrdate Config from closed cursor.");
        }

        //
        // NAME
        //
        try {
            // getColumnIndexOrThrow fails when the column is absent; that and any read error are
            // rethrown as MapRecordException naming the column.
            int idx = cursor.getColumnIndexOrThrow("name");
            this.name = cursor.getString(idx);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'name' from table 'mm_config'", ex);
        }

        //
        // VALUE
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("value");
            this.value = cursor.getString(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'value' from table 'mm_config'", ex);
        }

        // Clears the dirty flag raised while reading, so a freshly hydrated record reports no
        // changes.
        this.setDirty(false);
    }

}
