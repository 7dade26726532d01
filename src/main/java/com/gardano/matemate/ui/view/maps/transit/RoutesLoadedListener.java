/*
 * Called when a station's route data arrives. It checks the station, its markers and the handler's
 * popover in turn. It passes the station to onTimesUpdated only when the station's id matches the
 * station the handler holds now.
 */
package com.gardano.matemate.ui.view.maps.transit;

import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.data.map.RouteListener;
import com.gardano.matemate.transit.model.StationDetails;

/**
 * Reloads the popover times when a station's routes have loaded.
 */
final class RoutesLoadedListener implements RouteListener {
    private TransitStationHandler handler;

    RoutesLoadedListener(TransitStationHandler stationHandler) {
        this.handler = stationHandler;
    }

    @Override
    public final void onRoutesLoaded(StationDetails station) {
        // Each missing piece is logged on its own, and the popover is then left unchanged.
        if (station == null) {
            AppLog.logError("MapViewStationHandler", "Station null on hydrate");
        } else if (station.getMarkers() == null) {
            AppLog.logError("MapViewStationHandler", "Station.getRoutes null on hydrate");
        } else if (this.handler.popover == null) {
            AppLog.logError("MapViewStationHandler", "mPopOverView null on hydrate");
        } else {
            AppLog.verbose("MapViewStationHandler", new StringBuilder("Found routes: ").append(station.getMarkers().size()).toString());
            // Only reload if the popover still shows this station.
            if (station.getId() == this.handler.station.getId()) {
                AppLog.verbose("MapViewStationHandler", "Reloading routes");
                this.handler.popover.onTimesUpdated(station);
            }
        }
    }
}
