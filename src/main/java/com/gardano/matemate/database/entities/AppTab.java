/*
 * Concrete row type for mt_app_tab; querying and column loading all come from AppTabBase.
 */
package com.gardano.matemate.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.entities.base.AppTabBase;

public final class AppTab extends AppTabBase {

    public AppTab(SQLiteOpenHelper helper, Cursor cursor) {
        super(helper, cursor);
    }

}
