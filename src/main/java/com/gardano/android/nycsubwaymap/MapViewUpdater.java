package com.gardano.android.nycsubwaymap;

final class MapViewUpdater implements Runnable {
    private OldVersionListener mapView;
    
    MapViewUpdater(OldVersionListener view) {
        mapView = view;
    }
    
    /**
     * Starts the old version from the listener's activity when posted.
     */
    @Override
    public final void run() {
        mapView.activity.startOldVersion();
    }
}
