/*
 * Runs after a lone tap on the transit map: it converts the listener's last touch point from
 * screen to map coordinates and shows the station nearest to it. It reads mapView, lastEvent and
 * stationHandler directly from the TransitTouchListener that posts it, so those fields must be set
 * before it runs.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.graphics.Point;
import android.widget.Toast;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.transit.model.StationDetails;

final class SingleTapTask implements Runnable {
    private TransitTouchListener touchListener;

    SingleTapTask(TransitTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public final void run() {
        // mapView is only assigned once the listener has handled a gesture move, so a task that
        // runs earlier does nothing.
        if (touchListener.mapView == null) {
            return;
        }

        if (touchListener.mapView.getTileRatio() < 0.6f) {
            Application instance = Application.getInstance();
            Toast.makeText(instance, instance.getString(R.string.map_touch_min_scale_required), Toast.LENGTH_SHORT).show();
            return;
        }

        Point screenToMap = touchListener.mapView.screenToMap(new Point((int) touchListener.lastEvent.getX(), (int) touchListener.lastEvent.getY()));
        StationDetails station = touchListener.stationHandler.getRegionData().findClosestStation(screenToMap);
        if (station == null) {
            AppLog.verbose("TransitMapViewOnTouchListener", new StringBuilder("No closest station found: ").append(screenToMap).toString());
            return;
        }
        touchListener.stationHandler.showStation(station);
    }
}
