/*
 * Concrete row type for mt_map; the lookup by alias and column loading come from MapBase.
 */
package com.gardano.matemate.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.entities.base.MapBase;

public final class Map extends MapBase {

    public Map(SQLiteOpenHelper helper, Cursor cursor) {
        super(helper, cursor);
    }

}
