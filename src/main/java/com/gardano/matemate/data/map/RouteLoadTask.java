/*
 * Loads a station's route arrivals off the main thread, taking the station as the first execute
 * argument. doInBackground opens its own connection to the map database file, looks up today's
 * running services and fills the station's markers through MapDatabase.loadStationRoutes, then
 * closes that connection. onPostExecute marks the station dirty and hands it to the listener on
 * the main thread.
 */
package com.gardano.matemate.data.map;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.gardano.matemate.Application;
import com.gardano.matemate.transit.model.StationDetails;
import com.gardano.matemate.logging.AppLog;

/**
 * Asynchronously load the station details
 */
public final class RouteLoadTask extends AsyncTask {
    private MapDatabase mapDb;
    private StationDetails station;
    private RouteListener listener;

    RouteLoadTask(MapDatabase mapDatabase,RouteListener listener) {
        super();
        this.mapDb = mapDatabase;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... result) {

        station = (StationDetails)result[0];
        // Opened per task and closed at the end of doInBackground.
        SQLiteDatabase database = Application.getInstance().openMapDatabase(mapDb.dbName);

        String enabledServices = MapDatabase.getEnabledServices(database, 0);

        if (enabledServices != null && enabledServices.length() != 0) {

            // A missing setting reads as -1: the first window then defaults to one hour, while a
            // missing second window skips the retry.
            long interval1Secs = mapDb.getTimetable().getLong("MTRouteSearchWindow");
            long interval2Secs = mapDb.getTimetable().getLong("MTRouteSearchWindow2");


            if (interval1Secs == -1) {
                interval1Secs = 60 * 60;
            }

            // Try the first search window, then the second one if no arrivals were found
            long durationToUse = interval1Secs;
            // The second pass runs only when the first found no markers.
            for (int curInterval = 0; (station.getMarkers() == null || station.getMarkers().size() <= 0) && curInterval < 2; curInterval++) {

                if (curInterval == 1) {
                    if (interval2Secs == -1) break;
                    durationToUse = interval2Secs;
                }

                // Get a timeset on arrivals
                long arriveBufferSecs = 5 * 60; // 5 minutes into the past
                long queryStartTime = MapDatabase.getSecondsOfDay() - arriveBufferSecs;
                // The window spans twice the duration, starting five minutes back; at 10:00 (36000
                // s) with a one-hour window it covers 35700 to 42900.
                long queryEndTime = (durationToUse * 2) + queryStartTime;

                MapDatabase.loadStationRoutes(mapDb, database, station, queryStartTime, queryEndTime, enabledServices);

                // The window runs past midnight: load the rest from tomorrow's services
                if (queryEndTime > 60 * 60 * 24) {
                    // At 23:30 (84600 s) with a one-hour window the end is 84300 + 7200 = 91500,
                    // so tomorrow's services are queried from 0 to 5100.
                    String tomorrowServices = MapDatabase.getEnabledServices(database, 1);
                    MapDatabase.loadStationRoutes(mapDb, database, station, 0L,
                            queryEndTime - (60 * 60 * 24), tomorrowServices);
                }
            }
        } else {
            AppLog.verbose("MapDatabaseHelper","No current services");
        }


        // Close db and return the result
        database.close();

        return station;
    }

    @Override
    protected void onPostExecute(Object result) {
        StationDetails stationDetails = (StationDetails)result;
        // The station is marked dirty whether or not a listener is set.
        if (stationDetails != null)
            stationDetails.markDirty();
        if (listener != null && stationDetails != null)
            listener.onRoutesLoaded((StationDetails)result);
    }
}
