/*
 * Maps rows of the google_route table onto MapRecord fields and offers a lookup by route id.
 * findByRouteId queries one row and wraps it in the concrete Route, whose constructor hands the
 * database and cursor up to MapRecord. hydrate copies the eight listed columns from the current
 * row into fields, rethrowing any column error as MapRecordException. Every column hydrate reads
 * must appear in the columns array, or the lookup's cursor lacks it and hydrate fails.
 */
package com.gardano.matemate.transit.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardano.matemate.data.map.MapRecord;
import com.gardano.matemate.data.map.MapRecordException;
import com.gardano.matemate.transit.model.Route;

public abstract class GoogleRoute extends MapRecord {

    /**
     * The columns to pluck from google_route
     */
    private static String[] columns = new String[] { "pk", "route_id", "short_name", "name", "display_sequence", "color", "image_name", "image_tag" };

    private String routeId;
    private String shortName;
    private String name;
    private int displaySequence;
    private int color;
    private String imageName;
    private int imageTag;

    public static Route findByRouteId(final SQLiteDatabase db, String routeId) {

        // The route id is bound as a parameter and the limit is "1"; with no ORDER BY, which of
        // several rows sharing a route id comes back is not defined.
        Cursor cursor = db.query("google_route", columns, "route_id = ?", new String[]{ routeId }, null, null, null, "1");
        // On an empty result moveToFirst fails and isAfterLast is true, which is how the no-match
        // case is detected.
        cursor.moveToFirst();
        Route result = null;
        if (cursor.isAfterLast()) {
            cursor.close();
            // No match returns null after closing the cursor.
            return result;
        }

        result = new Route(db, cursor);
        // The cursor is closed only after the Route is built, so construction can still read the
        // row.
        cursor.close();
        return result;
    }

    public GoogleRoute(final SQLiteDatabase db, final Cursor cursor) {
        super(db, cursor);
    }

    public final String getImageName() {
        return this.imageName;
    }


    @Override
    public final void hydrate(final Cursor cursor) {
        // Rejects a closed cursor before any field is changed.
        if (cursor.isClosed()) {
            throw new MapRecordException(this, "Tried to hyrdate GoogleRoute from closed cursor.");
        }

        //
        // PK
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("pk");
            // pk is stored as the record id through setId and, unlike the other columns, does not
            // raise the dirty flag.
            this.setId(cursor.getLong(idx));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'pk' from table 'google_route'", ex);
        }

        //
        // ROUTE_ID
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("route_id");
            this.routeId = cursor.getString(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'route_id' from table 'google_route'", ex);
        }

        //
        // SHORT_NAME
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("short_name");
            this.shortName = cursor.getString(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'short_name' from table 'google_route'", ex);
        }

        //
        // NAME
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("name");
            this.name = cursor.getString(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'name' from table 'google_route'", ex);
        }

        //
        // DISPLAY_SEQUENCE
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("display_sequence");
            this.displaySequence = cursor.getInt(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'display_sequence' from table 'google_route'", ex);
        }

        //
        // COLOR
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("color");
            // Unlike image_name, both color and image_tag are read with getInt.
            this.color = cursor.getInt(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'color' from table 'google_route'", ex);
        }

        //
        // IMAGE_NAME
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("image_name");
            this.imageName = cursor.getString(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'image_name' from table 'google_route'", ex);
        }

        //
        // IMAGE_TAG
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("image_tag");
            this.imageTag = cursor.getInt(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'image_tag' from table 'google_route'", ex);
        }

        // Each column above set dirty; this final reset leaves a freshly hydrated route marked
        // unmodified.
        this.setDirty(false);
    }
}
