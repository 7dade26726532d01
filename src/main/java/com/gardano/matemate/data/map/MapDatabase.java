/*
 * Answers map and timetable questions against an open transit SQLite database: which services run
 * on a given day, which station or stop lies nearest a point, and which routes arrive at a station
 * within a time window. getEnabledServices builds the quoted service id list that
 * loadStationRoutes splices into its query. RouteLoadTask drives both from a background thread on
 * its own connection. Timetable settings from mm_config are read once and cached in the timetable
 * field, and the mode found there decides whether direction labels are joined in.
 */
package com.gardano.matemate.data.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.location.Location;

import com.gardano.matemate.transit.model.AppConfig;
import com.gardano.matemate.transit.model.StationDetails;
import com.gardano.matemate.transit.model.StationMarker;
import com.gardano.matemate.logging.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Driver for SQLite map
 *
 */
public final class MapDatabase {

    /**
     * SQLite database
     */
    private SQLiteDatabase database;

    /**
     * Name of the database file
     */
    String dbName;

    /**
     * Cached timetable item
     */
    private TimetableConfig timetable;

    /**
     * Helper to format dates
     */
    final static SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Week day names in English (lowercase)
     */
    final static String[] weekdayNames =
            {"sunday", "monday", "tuesday", "wednesday",
                    "thursday", "friday", "saturday"};

    /**
     * Construct driver
     * @param dbName - file name of db
     * @param database - SQLite database
     */
    public MapDatabase(String dbName,SQLiteDatabase database) {
        // dbName is kept so RouteLoadTask can open its own connection to the same file.
        this.database = database;
        this.dbName = dbName;
    }

    /**
     * Get the currently enabled services for the week day that is dayOffset days from today
     * @param database - SQLite database
     * @param dayOffset - days from today
     * @return comma separated, quoted service ids
     */
    static String getEnabledServices(SQLiteDatabase database, int dayOffset) {

        // Setup parameters for services
        GregorianCalendar currCal = new GregorianCalendar();
        // Shifting by dayOffset lets callers ask for tomorrow with 1; the calendar handles month
        // and year rollover.
        currCal.add(Calendar.DAY_OF_YEAR, dayOffset);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekdayNames; a Wednesday gives 4, index 3, the column wednesday.
        String dowName = weekdayNames[currCal.get(Calendar.DAY_OF_WEEK) - 1];

        // Get currently enabled services
        String query =
                "SELECT pk, service_id FROM google_service WHERE "
                        + dowName + " = 1 and " + "'"
                        + dateFormat.format(currCal.getTime())
                        + "' between start_date and end_date";

        // The date is compared as yyyy-MM-dd text, which sorts like the date itself, so between
        // works only if start_date and end_date are stored in that same form.
        AppLog.verbose("MapDatabaseHelper","Getting services: " + query);

        // With no database the result stays empty, which RouteLoadTask treats as no running
        // services.
        String enabledServices = "";
        if (database != null) {
            Cursor cursor = database.rawQuery(query, null);
            StringBuilder builder = new StringBuilder();

            // Builds a list such as 'A','B' ready for an SQL in clause; no matching services give
            // an empty string.
            while (cursor.moveToNext()) {
                if (builder.length() > 0)
                    builder.append(",");
                builder.append('\'').append(cursor.getString(1)).append('\'');
            }

            cursor.close();

            enabledServices = builder.toString();
        }

        return enabledServices;
    }

    /**
     * Load the route markers of a station arriving between the given times of day
     */
    static void loadStationRoutes(MapDatabase mapDb, SQLiteDatabase database, StationDetails station,
                                  long queryStartTime, long queryEndTime, String enabledServices) {
        try {
            // A missing MTStationTimetableMode setting falls back to the default mode, while an
            // unknown name makes valueOf throw, which the catch below logs and nothing is loaded.
            String modeName = (mapDb.getTimetable().get("MTStationTimetableMode"));
            if (modeName == null)
                modeName = "MTStationTimetableModeDefault";
            TimetableMode mode = TimetableMode.valueOf(modeName);
            station.setSelection(mode);

            // Every mode except Dest also joins mm_route_direction_label and selects its label as
            // column 8; Dest omits both, so column 8 is read only in the other modes.
            String markerQuery =
                    (mode != TimetableMode.MTStationTimetableModeDest ? "select distinct gr.pk as route_pk, gr.short_name as route_name, gr.name as route_desc, gt.direction as trip_direction, gt.name as trip_name, gt.pk as trip_pk,  gst.arrival_time, gr.image_name as route_image_name " +
                            ",rdl.label as direction_label " : "select distinct gr.pk as route_pk, gr.short_name as route_name, gr.name as route_desc, gt.direction as trip_direction, gt.name as trip_name, gt.pk as trip_pk,  gst.arrival_time, gr.image_name as route_image_name ")
                            + "from google_stop_time gst inner join google_trip gt on gst.trip_pk = gt.pk inner join google_route gr on gt.route_pk = gr.pk "
                            + (mode != TimetableMode.MTStationTimetableModeDest ? "inner join mm_route_direction_label rdl on rdl.route_id = gr.route_id and rdl.direction = gt.direction " : "");
            // Times are seconds since midnight, and the order by groups rows by route and
            // direction so each marker's times are appended in ascending arrival order.
            markerQuery += "where gst.arrival_time between " + queryStartTime
                    + " and " + queryEndTime + " and "
                    + "gt.service_id in (" + enabledServices + ") and "
                    + "gst.stop_pk in (select msg.google_stop_pk from mm_station_gids msg where msg.station_pk = "
                    + station.getId() + ") "
                    + "order by gr.image_tag asc, gr.pk asc, gt.direction asc, gst.arrival_time asc";

            AppLog.verbose("MapDatabaseHelper","Station route query: " + markerQuery);
            Cursor markerCursor = database.rawQuery(markerQuery, new String[] {});

            while (markerCursor.moveToNext()) {
                int routeId = markerCursor.getInt(0);
                String routeName = markerCursor.getString(1);
                String routeDesc = markerCursor.getString(2);

                int direction = markerCursor.getInt(3);
                String tripName = markerCursor.getString(4);
                int tripId = markerCursor.getInt(5);

                // Format arrival time HH:MM am / pm
                int arrivalSecs = markerCursor.getInt(6);
                int hourInt, minInt;
                boolean pm = false;

                // Converts seconds since midnight to a 12-hour clock: 47100 seconds gives hourInt
                // 13 and minInt 5, shown as 1:05pm; hour 0 or 24 shows as 12am and hour 12 as
                // 12pm.
                minInt = (arrivalSecs / 60) % 60;
                hourInt = (arrivalSecs / 60) / 60;

                if (hourInt == 0 || hourInt == 24) {
                    hourInt = 12;
                } else if (hourInt == 12) {
                    pm = true;
                } else if (hourInt > 12) {
                    pm = true;
                    hourInt -= 12;
                }

                String tstring = "" + hourInt + ":"
                        + (minInt < 10 ? "0" : "") + minInt
                        + (pm ? "pm" : "am");

                // If station markers collection is not yet initialize
                if (station.markerIndex == null) {
                    station.markerIndex = new HashMap<>();
                    station.markers = new ArrayList<>();
                }

                // Get marker, or init one
                String markerKey = "" + routeId + "_" + tripName;
                if (station.markerIndex.containsKey(markerKey)) {
                    (station.markerIndex.get(markerKey)).appendLabel(tstring);
                } else {
                    final String directionLabel =
                            (mode != TimetableMode.MTStationTimetableModeDest ? markerCursor.getString(8) : "");
                    final String routeIconImageName = markerCursor.getString(7);
                    final StationMarker stationMarker = (new StationMarker(station, mapDb, routeId, tripId, routeName,
                            routeDesc, tripName, tstring, direction, directionLabel, routeIconImageName));

                    station.markerIndex.put(markerKey, stationMarker);
                    station.markers.add(stationMarker);
                }

            }
            markerCursor.close();

            station.collectIcons();
        } catch(Exception e) {
            // Any failure is only logged; markers added before it stay on the station.
            AppLog.verboseWithThrowable("MapDatabaseHelper","Failed to load station routes",e);
        }
    }

    /**
     * Seconds elapsed since midnight
     */
    static long getSecondsOfDay() {
        GregorianCalendar currCal = new GregorianCalendar();
        // Uses the device's default time zone; 14:30:15 gives 14*3600 + 30*60 + 15 = 52215.
        return (long) (currCal.get(Calendar.HOUR_OF_DAY) * 60 * 60) +
                (currCal.get(Calendar.MINUTE) * 60) +
                currCal.get(Calendar.SECOND);
    }

    /**
     * Get the SQLite db
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Find the closest station to a location
     * @param mapPosition Location to work from
     * @return StationDetails
     */
    public StationDetails findClosestStation(Point mapPosition) {

        StationDetails closestStation = null;

        try {
            // Only touch points strictly inside a square reaching 65 map units each way from the
            // position are fetched; the exact distance is then computed in the loop.
            int range = 65;

            // Setup the SQL query
            String where =
                    String.format("%s > %d AND %s < %d AND %s > %d AND %s < %d",
                            "map_x",mapPosition.x - range,"map_x",mapPosition.x + range,
                            "map_y",mapPosition.y - range,"map_y",mapPosition.y + range);

            AppLog.verbose("MapDatabaseHelper","Touch where clause: " + where);

            Point touchLocation = new Point();
            int closestId = 0;
            // -1 means no candidate yet, so the first row always wins the comparison.
            double closestDistance = -1;
            double distance = -1;

            Cursor cursor =
                    database.query("mm_map_touch", new String[] {
                            "map_x","map_y","object_pk"
                    }, where, null, null, null, null, null);

            Point closestLocation = null;
            while (cursor.moveToNext()) {

                touchLocation.x = cursor.getInt(0);
                touchLocation.y = cursor.getInt(1);

                double dx = touchLocation.x - mapPosition.x;
                double dy = touchLocation.y - mapPosition.y;
                distance = Math.sqrt(dx * dx + dy * dy);

                AppLog.verbose("MapDatabaseHelper","Distance to station: " + distance);

                if (distance < closestDistance || closestDistance == -1) {
                    // touchLocation is reused for every row, so the winner is copied to keep its
                    // coordinates.
                    closestLocation = new Point(touchLocation);
                    closestId = cursor.getInt(2);
                    closestDistance = distance;
                }
            }
            cursor.close();

            // With no rows in range, or an object_pk of 0, closestStation stays null.
            if (closestId > 0)
                closestStation = StationDetails.find(database,closestId);

            // The station is given the stored touch point's position, not the position that was
            // queried.
            if (closestStation != null)
                closestStation.setLocation(closestLocation);

        } catch(Exception e) {
            AppLog.verboseWithThrowable("MapDatabaseHelper","Failed to find closest station",e);
            closestStation = null;
        }


        return closestStation;

    }

    /**
     * Load the routes for a station
     * @param station - station details
     * @param listener - routes listener
     * @return RouteLoadTask - the route loading task
     */
    public RouteLoadTask loadRoutesAsync(StationDetails station,RouteListener listener) {
        RouteLoadTask routeLoadTask = null;
        // A task starts only when the station is not dirty; otherwise null is returned and the
        // listener is never called. RouteLoadTask.onPostExecute calls markDirty on the station.
        if (!station.isDirty()) {
            routeLoadTask = new RouteLoadTask(this,listener);
            routeLoadTask.execute(station);
        }
        return routeLoadTask;
    }

    public String findClosestStopId(Float lat,Float lng,Float minDistance) {

        String closestStopId = null;

        try {

            // Candidates come from a box 0.1 degree each way around the point and are then
            // filtered by real distance; Locale.US in the format below keeps a decimal point in
            // the numbers whatever the device locale.
            double latRange = 0.1;
            double lngRange = 0.1;

            // Setup the SQL query
            String where =
                    String.format(Locale.US, "lat > %f AND lat < %f AND lng > %f AND lng < %f",
                            lat - latRange, lat + latRange,
                            lng - lngRange, lng + lngRange);

            AppLog.verbose("MapDatabaseHelper","Touch where clause: " + where);

            Cursor cursor =
                    database.query("google_stop", new String[]{
                            "pk", "lat", "lng", "stop_id"
                    }, where, null, null, null, null, null);

            // Location.distanceTo returns metres, so minDistance is compared in metres.
            Location touchLocation = new Location("db");
            Location curLocation = new Location("newLocation");
            curLocation.setLatitude(lat);
            curLocation.setLongitude(lng);
            float distance = -1;

            while (cursor.moveToNext()) {
                AppLog.verbose("MapDatabaseHelper","results: " +
                        cursor.getFloat(1) + " " + cursor.getFloat(2) + " " + cursor.getString(3));

                touchLocation.setLatitude(cursor.getFloat(1));
                touchLocation.setLongitude(cursor.getFloat(2));


                // A stop wins only if it is nearer than minDistance and nearer than any earlier
                // winner; -1 means none yet, so with nothing close enough the result is null.
                if (curLocation.distanceTo(touchLocation) < minDistance && (curLocation.distanceTo(touchLocation) < distance || distance == -1)) {
                    distance = curLocation.distanceTo(touchLocation);
                    closestStopId = cursor.getString(3);
                }
            }
            cursor.close();
            AppLog.verbose("MapDatabaseHelper","closestStation: " + closestStopId);

        } catch(Exception e) {
            AppLog.verboseWithThrowable("MapDatabaseHelper","Failed to find closest station",e);
            closestStopId = null;
        }


        return closestStopId;


    }

    /**
     * Get the name of the db
     * @return db filename
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * The database table of timetable configuration
     * @return TimetableConfig
     */
    public TimetableConfig getTimetable() {
        // Loaded on the first call and cached for the object's lifetime, so later changes to
        // mm_config are not seen.
        if (this.timetable != null)
            return this.timetable;

        this.timetable = new TimetableConfig();

        // Column 0 is used as the key and column 1 as the value, and a later duplicate key
        // overwrites an earlier one.
        Cursor cursor = database.query("mm_config", AppConfig.columns, null, null, null, null, null);

        while (cursor.moveToNext()) {
            timetable.put(cursor.getString(0), cursor.getString(1));
        }

        cursor.close();

        return timetable;
    }


}
