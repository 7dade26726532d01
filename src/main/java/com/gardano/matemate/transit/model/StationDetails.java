/*
 * Extends an mm_station row with map-view state: a screen location, a timetable mode selection, a
 * dirty flag, and the station's markers. Callers fill the public marker list, which getMarkers
 * creates on first use, then call collectIcons to build one bitmap per distinct icon path.
 */
package com.gardano.matemate.transit.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.gardano.matemate.data.map.TimetableMode;
import com.gardano.matemate.transit.model.entity.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StationDetails extends Station {

    private Point location;

    private TimetableMode selection;

    public ArrayList markers;
    public HashMap<String, StationMarker> markerIndex;
    public ArrayList<android.graphics.Bitmap> icons;
    /**
     * Set only by markDirty; no method here clears it.
     */
    private boolean markedDirty;

    public StationDetails(SQLiteDatabase db, Cursor cursor) {
        super(db, cursor);
    }

    public final Point getLocation() {
        return this.location;
    }

    public final void setLocation(Point value) {
        this.location = value;
    }

    public final void setSelection(TimetableMode value) {
        this.selection = value;
    }

    public final TimetableMode getSelection() {
        return this.selection;
    }

    public final void markDirty() {
        this.markedDirty = true;
    }

    public final boolean isDirty() {
        return this.markedDirty;
    }

    /**
     * Collects one icon per distinct icon path of the markers.
     */
    public final void collectIcons() {
        // Both lists are rebuilt on every call, so icons from an earlier call are dropped.
        this.icons = new ArrayList();
        ArrayList paths = new ArrayList();

        // Unchecked cast: any element that is not a StationMarker throws ClassCastException here.
        for (StationMarker marker : (List<StationMarker>) this.getMarkers()) {
            // The linear contains keeps first-seen order; markers sharing a path, including two
            // null paths, contribute one icon.
            if (!paths.contains(marker.getIconPath())) {
                paths.add(marker.getIconPath());
                this.icons.add(marker.getIcon());
            }
        }
    }

    public final List getMarkers() {
        if (this.markers == null)
            this.markers = new ArrayList();

        return this.markers;
    }

}
