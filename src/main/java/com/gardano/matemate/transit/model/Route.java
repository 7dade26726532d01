/*
 * Concrete final form of GoogleRoute; findByRouteId builds one from the matching google_route
 * cursor row.
 */
package com.gardano.matemate.transit.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardano.matemate.transit.model.entity.GoogleRoute;

public final class Route extends GoogleRoute {
    public Route(SQLiteDatabase db, Cursor cursor) {
        super(db, cursor);
    }
}
