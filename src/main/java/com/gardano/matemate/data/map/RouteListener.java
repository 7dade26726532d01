/*
 * Callback that RouteLoadTask invokes on the main thread once a station's routes are loaded.
 */
package com.gardano.matemate.data.map;

import com.gardano.matemate.transit.model.StationDetails;

/**
 * Listener interface for RouteLoadTask
 */
public interface RouteListener {
    public void onRoutesLoaded(StationDetails stationDetails);
}
