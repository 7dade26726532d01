package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;

import com.gardano.android.nycsubwaymap.lines.LineInfo;
import com.gardano.android.nycsubwaymap.lines.RouteIcon;
import com.gardano.android.nycsubwaymap.lines.SmallRouteIcon;
import com.gardano.matemate.logging.AppLog;

import java.io.File;
import java.util.GregorianCalendar;

/**
 * Read-only access to a schedule and map SQLite file under the storage root. It looks up maps by
 * alias or pk and finds the station nearest a touched map point. It fills a LineInfo with that
 * station's name, stop ids and routes, then starts an ArrivalQueryTask that calls back into
 * queryTrips off the UI thread. getReadableDatabase is overridden to open the file at
 * getDatabasePath directly and cache one handle, which every query here shares and close releases.
 * Arrival results reach the UI only through listener, so it must be set before findTouchedStation
 * for the arrivals to be delivered.
 */
public final class ScheduleDatabase extends SQLiteOpenHelper {
    /**
     * Cached handle opened by getReadableDatabase; null until first use and again after close.
     */
    private SQLiteDatabase database;
    /**
     * Most recently started arrival task; a new one replaces it on each station load.
     */
    private ArrivalQueryTask queryTask;
    /**
     * Receives the finished LineInfo from ArrivalQueryTask.onPostExecute; null drops results.
     */
    StationCallback listener;
    private Context context;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one (Sunday is 1), and each name is used as a column
     * of google_service.
     */
    static final String[] dayNames =
    {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    public ScheduleDatabase(Context context)
            throws StorageException {
        // The full file path is given as the helper's name, and getDatabasePath may throw
        // StorageException before the helper exists.
        super(context, ScheduleDatabase.getDatabasePath(context), null, 1);
        this.context = context;
        this.listener = null;
    }

    /**
     * Does nothing for null info or a non-positive index, so a touch that matched no station is a
     * no-op here.
     */
    private void loadStation(LineInfo info) {
        if(info != null && info.index > 0) {
            int index = info.index;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("nycm_subway_station", new String[]{"station_name", "neighborhood_map_pk", "google_stop_id"},
                    "pk=" + index, null, null, null, null);
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                info.name = cursor.getString(cursor.getColumnIndexOrThrow("station_name"));
                info.nameResId = cursor.getInt(cursor.getColumnIndexOrThrow("neighborhood_map_pk"));
                info.stopIds = cursor.getString(cursor.getColumnIndexOrThrow("google_stop_id"));
            }
            cursor.close();

            // Each distinct route serving any of the station's stop ids becomes one RouteIcon, in
            // display_sequence order.
            cursor = getReadableDatabase().rawQuery(String.format(
                    "SELECT DISTINCT route_id FROM nycm_google_stop_route WHERE stop_id IN (%s) ORDER BY display_sequence",
                    info.getQuotedStopIds()), null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                RouteIcon icon = new RouteIcon();
                icon.route = cursor.getString(0);
                info.routes.add(icon);
                cursor.moveToNext();
            }
            cursor.close();

            // Runs asynchronously, so findTouchedStation returns before the arrival times are
            // filled in.
            this.queryTask = new ArrivalQueryTask(this);
            queryTask.execute(new LineInfo[]{info});
        }
    }

    /**
     * Appends one entry per trip arriving at the given stops strictly between startTime and
     * endTime (seconds since midnight) under the given services. group by t.pk keeps one row per
     * trip, and at most 500 rows are read.
     */
    static void queryTrips(ScheduleDatabase db, LineInfo info, long startTime, long endTime, String stopQuery, String serviceQuery) {
        String sql = String.format(
                "select r.pk as route_pk, r.route_id as short_route_name, r.name as route_name, " +
                        "t.pk as trip_pk, t.name as trip_name, t.direction as trip_direction_code, " +
                        "nrdl.label as trip_direction_label, gst.arrival_time as arrival_time from " +
                            "google_stop_time gst, google_trip t " +
                                        "inner join google_route r on r.pk = t.route_pk " +
                                        "inner join nycm_route_direction_label nrdl on r.route_id = nrdl.route_id AND t.direction = nrdl.direction " +
                                        "where gst.arrival_time > %d and gst.arrival_time < %d " +
                                        "and gst.stop_pk in (%s) and gst.trip_pk = t.pk " +
                                        "and t.service_pk in (%s) group by t.pk " +
                                        "order by route_pk asc, t.direction, gst.arrival_time asc " +
                            "limit 500", startTime, endTime, stopQuery, serviceQuery);
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            int route_pk = cursor.getInt(cursor.getColumnIndexOrThrow("route_pk"));
            String route_short_name = cursor.getString(cursor.getColumnIndexOrThrow("short_route_name"));
            String route_name = cursor.getString(cursor.getColumnIndexOrThrow("route_name"));
            int trip_pk = cursor.getInt(cursor.getColumnIndexOrThrow("trip_pk"));
            String trip_name = cursor.getString(cursor.getColumnIndexOrThrow("trip_name"));
            int arrival_time = cursor.getInt(cursor.getColumnIndexOrThrow("arrival_time"));
            // Example: arrival_time 90000 gives 1500 whole minutes, minutes 0, then hour 25 % 24 =
            // 1, labelled "1:00am"; 46800 gives hour 13, labelled "1:00pm".
            int intTime = arrival_time / 60;
            int minutes = intTime % 60;
            // Hours past midnight of a service day that runs on (24 and over) wrap to the next day.
            intTime = intTime / 60 % 24;

            // convert the hour to a 12-hour clock
            boolean isPm = false;
            if((intTime == 0) || (intTime == 24)) {
                intTime = 12;
            } else {
                if(intTime == 12) {
                    isPm = true;
                } else if(intTime > 12) {
                    isPm = true;
                    intTime -= 12;
                }
            }

            String timeLabel = intTime + ":" + ((minutes < 10) ? "0" : "") + minutes + (isPm ? "pm" : "am");
            int trip_direction_code = cursor.getInt(cursor.getColumnIndexOrThrow("trip_direction_code"));
            String trip_direction_label = cursor.getString(cursor.getColumnIndexOrThrow("trip_direction_label"));
            // Trips sharing route_pk and trip_name collapse into one icon, so repeated arrivals
            // read as a list of times.
            String tripKey = route_pk + "_" + trip_name;

            if(info.attributes.containsKey(tripKey)) {
                SmallRouteIcon existing = (SmallRouteIcon)info.attributes.get(tripKey);
                // Later times are appended with two spaces to the color string of the icon already
                // stored for this key.
                existing.color = existing.color + "  " + timeLabel;
            } else {
                SmallRouteIcon icon  = new SmallRouteIcon(info, route_pk, trip_pk, route_short_name, route_name, trip_name, timeLabel, trip_direction_code, trip_direction_label);
                info.attributes.put(tripKey, icon);
                // New icons are also added to transfers, in query order: route_pk, then direction,
                // then arrival time.
                info.transfers.add(icon);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    public static boolean databaseExists(Context context)
            throws StorageException {
        // Checks only that the file exists at the storage path, not its contents.
        File file = new File(ScheduleDatabase.getDatabasePath(context));
        AppLog.verbose("NYCMate-DatabaseManager", "file = " + file.getAbsolutePath() + " exists = " + file.exists());
        return file.exists();
    }

    /**
     * Current local time as seconds since midnight, from HOUR_OF_DAY, MINUTE and SECOND; 23:30:00
     * gives 84600.
     */
    static long secondsOfDay() {
        GregorianCalendar gCalendar = new GregorianCalendar();
        int hours = gCalendar.get(11);
        int minutes = gCalendar.get(12);
        int seconds = gCalendar.get(13);
        return (hours * 60 * 60) + (minutes * 60) + seconds;
    }

    public static String getDatabasePath(Context context)
            throws StorageException {
        String path = StorageHelper.getStorageRoot(context) + "nycmate.sqlite";
        return path;
    }

    /**
     * dayOffset shifts the date by days (DAY_OF_YEAR) before reading the weekday, so 1 means
     * tomorrow; the result is a subquery of service pks running that day.
     */
    static String buildServiceQuery(int dayOffset) {
        String[] days = dayNames;
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(6, dayOffset);
        return "SELECT pk FROM google_service WHERE " + days[(calendar.get(7) - 1)] + " = 1";
    }

    /**
     * Returns -1 when no map has the alias.
     */
    public final int getMapPk(String alias) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("nycm_map", new String[]{
                "pk"
        }, "alias=?", new String[]{String.valueOf(alias)}, null, null, null);
        cursor.moveToFirst();
        int pk = -1;
        if(!cursor.isAfterLast()) {
            pk = cursor.getInt(0);
        }
        cursor.close();
        return pk;
    }

    /**
     * Searches a square of 65 units on each side of the point, with bounds excluded, then picks
     * the nearest target by straight-line distance. Example: for a touch at (100,100), a target at
     * (110,100) at distance 10 beats one at (100,130) at distance 30. Returns null when nothing
     * falls in the square.
     */
    public final LineInfo findTouchedStation(int mapPk, Point point) {
        int minX = point.x - 65;
        int maxX = point.x + 65;
        int minY = point.y - 65;
        int maxY = point.y + 65;
        String selection = String.format("%s = %d AND %s > %d AND %s < %d AND %s > %d AND %s < %d", new Object[]{
                "map_pk", Integer.valueOf(mapPk), "map_x", Integer.valueOf(minX), "map_x", Integer.valueOf(maxX), "map_y", Integer.valueOf(minY), "map_y", Integer.valueOf(maxY)
        });
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("nycm_map_touch", new String[]{
                "map_x", "map_y", "object_pk"
        }, selection, null, null, null, null);
        cursor.moveToFirst();
        // -1 is a sentinel meaning no candidate yet, so the first row is always taken.
        double bestDistance = -1.0D;
        LineInfo info = null;
        // keep the touch target closest to the given point
        while(!cursor.isAfterLast()) {
            Point touchPoint = new Point(cursor.getInt(cursor.getColumnIndexOrThrow("map_x")), cursor.getInt(cursor.getColumnIndexOrThrow("map_y")));
            double dx = Math.abs(touchPoint.x - point.x);
            double dy = Math.abs(touchPoint.y - point.y);
            double distance = Math.sqrt(dx * dx + dy * dy);
            // Strict less-than keeps the earlier row when two targets are equally close.
            if((distance < bestDistance) || (bestDistance == -1.0D)) {
                if(info == null) {
                    info = new LineInfo();
                }
                info.location = touchPoint;
                info.index = cursor.getInt(cursor.getColumnIndexOrThrow("object_pk"));
                bestDistance = distance;
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Starts loading the station's details and arrivals for the chosen target.
        loadStation(info);
        return info;
    }

    /**
     * Returns an empty string when no map has the pk.
     */
    public final String getMapAlias(int mapPk) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("nycm_map", new String[]{
                "alias"
        }, "pk=" + mapPk, null, null, null, null);
        cursor.moveToFirst();
        String alias = "";
        if(!cursor.isAfterLast()) {
            alias = cursor.getString(0);
        }
        cursor.close();
        return alias;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public final void setListener(StationCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns an empty string when no map has the pk.
     */
    public final String getMapName(int mapPk) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("nycm_map", new String[]{
                "full_name"
        }, "pk=" + mapPk, null, null, null, null);
        cursor.moveToFirst();
        String name = "";
        if(!cursor.isAfterLast()) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * True only when map pk 1 has the alias "nycsubway"; any exception while reading counts as
     * false.
     */
    public final boolean isSubwayMap() {
        String alias = null;
        try {
            alias = getMapAlias(1);
        } catch(Exception e) {
        }
        return (alias != null) && (alias.equals("nycsubway"));
    }

    @Override
    public final synchronized void close() {
        // Closing and clearing the cached handle lets the next getReadableDatabase call reopen the
        // file.
        if(this.database != null) {
            this.database.close();
            this.database = null;
        }
        super.close();
    }

    @Override
    public final synchronized SQLiteDatabase getReadableDatabase() {
        // Opens once and reuses the handle; synchronized so two threads cannot both open it. If
        // opening throws, the field stays null and null is returned.
        if(this.database == null) {
            try {
                this.database = SQLiteDatabase.openDatabase(getDatabasePath(this.context), null, 0);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return this.database;
    }
}
