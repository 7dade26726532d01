/*
 * Maps rows of the mm_station table, a station's names and its position on a neighborhood map,
 * onto MapRecord fields. find fetches one row by primary key and wraps it in StationDetails, the
 * concrete subclass that adds map-view state. hydrate copies the ten columns listed in columns
 * from the current cursor row, rethrowing any column failure as MapRecordException, and finishes
 * by clearing the dirty flag.
 */
package com.gardano.matemate.transit.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardano.matemate.data.map.MapRecord;
import com.gardano.matemate.data.map.MapRecordException;
import com.gardano.matemate.transit.model.StationDetails;

public abstract class Station extends MapRecord {

    /**
     * Projection used by find; every column hydrate reads must be listed here, or
     * getColumnIndexOrThrow fails on the fetched cursor.
     */
    private static String[] columns = new String[]{ "neighborhood_map_z", "pk", "station_name", "short_name", "neighborhood_map_pk", "neighborhood_map_x", "neighborhood_map_y", "google_stop_id", "area_pk", "neighborhood_map_alias" };

    private double mapZ;
    private String stationName;
    private String shortName;
    private int mapPk;
    private int mapX;
    private int mapY;
    private String googleStopId;
    private int areaPk;
    private String alias;

    /**
     * Returns null when no station has the given pk, otherwise the single matching row as
     * StationDetails.
     */
    public static StationDetails find(final SQLiteDatabase db, long id) {

        // The id is concatenated into the where clause; as a long it renders as a plain number,
        // e.g. id 17 gives "pk = 17".
        Cursor cursor = db.query("mm_station", columns, "pk = " + id, null, null, null, null, "1");
        cursor.moveToFirst();
        StationDetails result = null;
        // An empty result leaves the cursor after the last row, so this detects the no-match case;
        // the cursor is closed on both paths.
        if (cursor.isAfterLast()) {
            cursor.close();
            return result;
        }

        result = new StationDetails(db, cursor);
        // Closed only after StationDetails is constructed, so its constructor can still read the
        // row.
        cursor.close();
        return result;
    }

    public Station(final SQLiteDatabase db, final Cursor cursor) {
        super(db, cursor);
    }

    //region Getters/Setters
    public final String getAlias() {
        return this.alias;
    }

    public final String getStationName() {
        return this.stationName;
    }

    public final int getMapPk() {
        return this.mapPk;
    }

    public final int getMapX() {
        return this.mapX;
    }

    public final int getMapY() {
        return this.mapY;
    }

    public final String getGoogleStopId() {
        return this.googleStopId;
    }
    //endregion

    @Override
    public final void hydrate(Cursor cursor) {
        // A closed cursor is rejected before any field is touched.
        if (cursor.isClosed()) {
            throw new MapRecordException(this, "Tried to hyrdate Station from closed cursor.");
        }

        //
        // NEIGHBORHOOD_MAP_Z
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("neighborhood_map_z");
            // The z coordinate is the only column read as a double; x and y below are ints.
            this.mapZ = cursor.getDouble(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any column failure stops hydration midway, so fields read before it keep their new
            // values while later ones keep their old ones.
            throw new MapRecordException(this, "Error fetching column 'neighborhood_map_z' from table 'mm_station'", ex);
        }

        //
        // PK
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("pk");
            // pk becomes the record id via setId and does not raise the dirty flag.
            this.setId(cursor.getLong(idx));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'pk' from table 'mm_station'", ex);
        }

        //
        // STATION_NAME
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("station_name");
            this.stationName = cursor.getString(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'station_name' from table 'mm_station'", ex);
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
            throw new MapRecordException(this, "Error fetching column 'short_name' from table 'mm_station'", ex);
        }

        //
        // ALIAS
        //
        try {
            // The alias read does not set dirty either; because the method ends by clearing the
            // flag, the final state is the same.
            int idx = cursor.getColumnIndexOrThrow("neighborhood_map_alias");
            this.alias = cursor.getString(idx);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'neighborhood_map_alias' from table 'mm_station'", ex);
        }

        //
        // MAP_PK
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("neighborhood_map_pk");
            // neighborhood_map_pk, x and y are read as ints and returned unchanged by getMapPk,
            // getMapX and getMapY.
            this.mapPk = cursor.getInt(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'neighborhood_map_pk' from table 'mm_station'", ex);
        }

        //
        // MAP_X
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("neighborhood_map_x");
            this.mapX = cursor.getInt(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'neighborhood_map_x' from table 'mm_station'", ex);
        }

        //
        // MAP_Y
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("neighborhood_map_y");
            this.mapY = cursor.getInt(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'neighborhood_map_y' from table 'mm_station'", ex);
        }

        //
        // GOOGLE_STOP_ID
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("google_stop_id");
            this.googleStopId = cursor.getString(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'google_stop_id' from table 'mm_station'", ex);
        }

        //
        // AREA_PK
        //
        try {
            int idx = cursor.getColumnIndexOrThrow("area_pk");
            this.areaPk = cursor.getInt(idx);
            this.setDirty(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MapRecordException(this, "Error fetching column 'area_pk' from table 'mm_station'", ex);
        }

        // Resets the flag raised by the column reads, so a just-loaded station counts as
        // unmodified.
        this.setDirty(false);

    }

}
