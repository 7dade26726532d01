/*
 * Concrete download record whose columns, persistence and lookups all come from AbstractDownload;
 * the constructors only pass the helper and optional cursor through.
 */
package com.gardano.matemate.data.database.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardano.matemate.data.database.download.base.AbstractDownload;

public final class Download extends AbstractDownload {

    public Download(SQLiteOpenHelper helper) {
        super(helper);
    }

    public Download(SQLiteOpenHelper helper,Cursor cursor) {
        super(helper,cursor);
    }

}
