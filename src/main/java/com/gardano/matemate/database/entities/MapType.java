/*
 * Concrete row type for mt_map_type; the lookup by pk and column loading come from MapTypeBase.
 */
package com.gardano.matemate.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.entities.base.MapTypeBase;

public final class MapType extends MapTypeBase {

	public MapType(SQLiteOpenHelper helper, Cursor cursor) {
		super(helper, cursor);
	}

}
