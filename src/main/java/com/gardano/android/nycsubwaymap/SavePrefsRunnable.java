/*
 * Runnable that, when run, saves the map view's current scroll position and zoom through
 * PrefHelper, keyed by the map's name.
 */
package com.gardano.android.nycsubwaymap;

final class SavePrefsRunnable implements Runnable
{
    private SubwayMapView mapView;
    
    SavePrefsRunnable(final SubwayMapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public final void run()
    {
        PrefHelper.saveViewState(mapView.getContext(), mapView.mapName,
                                 mapView.scrollPosition.x,
                                 mapView.scrollPosition.y,
                                 mapView.zoom);
    }

}
