/*
 * Concrete row type for mt_app_tab_type; the lookup by pk and column loading come from
 * AppTabTypeBase.
 */
package com.gardano.matemate.database.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.database.entities.base.AppTabTypeBase;

public final class AppTabType extends AppTabTypeBase {

    public AppTabType(SQLiteOpenHelper helper, Cursor cursor) {
        super(helper, cursor);
    }

}
