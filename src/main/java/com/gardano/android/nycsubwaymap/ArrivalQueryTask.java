/*
 * Looks up the scheduled arrivals for one station on a background thread, then hands the filled
 * LineInfo to the schedule database's listener on the UI thread. The window runs from seven
 * minutes before now to one hour after that, in seconds since midnight. If the window crosses
 * midnight, a second pass reads the start of the next day with that day's services.
 */
package com.gardano.android.nycsubwaymap;

import android.os.AsyncTask;

import com.gardano.android.nycsubwaymap.lines.LineInfo;

final class ArrivalQueryTask extends AsyncTask<LineInfo,Void,LineInfo> {
    private ScheduleDatabase database;

    ArrivalQueryTask(ScheduleDatabase scheduleDatabase) {
        super();
        this.database = scheduleDatabase;
    }

    @Override
    protected final LineInfo doInBackground(LineInfo[] params) {
        // Stays null when no parameter is passed, so the listener can receive null.
        LineInfo line = null;
        if(params != null && params.length > 0) {
            line = params[0];
            // Subtracting 420 seconds keeps trains that arrived up to seven minutes ago in the
            // result.
            long now = ScheduleDatabase.secondsOfDay() - 420;
            long nextHour = now + 3600;
            String service = ScheduleDatabase.buildServiceQuery(0);
            // Subquery that turns the station's quoted stop_id list into google_stop primary keys,
            // which queryTrips matches against gst.stop_pk.
            String stopPks = "SELECT pk FROM google_stop WHERE stop_id IN (" + line.getQuotedStopIds() + ")";
            ScheduleDatabase.queryTrips(this.database, line, now, nextHour, stopPks, service);
            // the hour window runs past midnight, so also query the start of tomorrow's schedule
            if(nextHour > 86400) {
                // Example: at 23:30 (84600 s), now is 84180 and nextHour is 87780, so this pass
                // covers 0 to 1380 using tomorrow's services.
                service = ScheduleDatabase.buildServiceQuery(1);
                ScheduleDatabase.queryTrips(this.database, line, 0, nextHour - 86400, stopPks, service);
            }
            line.selected = true;
        }
        return line;
    }

    @Override
    protected final void onPostExecute(LineInfo line) {
        // onPostExecute runs on the UI thread; with no listener set, the result is dropped.
        if(this.database.listener != null)
            this.database.listener.onStationFound(line);
        super.onPostExecute(line);
    }
}
