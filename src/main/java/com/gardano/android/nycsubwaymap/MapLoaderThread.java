/*
 * Lowest-priority background thread that owns the tile-loading handler, wakes whichever thread
 * waits on the render lock, and then loops over its messages.
 */
package com.gardano.android.nycsubwaymap;

import android.os.Looper;

public final class MapLoaderThread extends Thread
{
    final SubwayMapView mapView;
    
    public MapLoaderThread(final SubwayMapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public final void run()
    {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // Preparing the Looper first lets the new TileLoadHandler bind to this thread's Looper.
        Looper.prepare();
        mapView.tileHandler = new TileLoadHandler(this);

        //Notify map view thread to execute next message
        synchronized(SubwayMapView.renderLock)
        {
            mapView.initAfterMapLoaded();
            try
            {
                // notify must run while this thread holds renderLock's monitor, which is why it
                // sits inside the synchronized block.
                SubwayMapView.renderLock.notify();
            }
            catch(Exception e) {}
        }
        Looper.loop();
    }

}
