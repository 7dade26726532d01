/*
 * Low-priority looper thread that owns the map's tile-loading handler. It installs a
 * TileLoadHandler as workerHandler and notifies threadLock so the attaching view can continue. It
 * then loops until its looper quits and notifies again to release the detaching view.
 */
package com.gardano.matemate.ui.view;

import android.os.Looper;

public final class MapThread extends Thread
{
    final MapInternalView mapView;

    public MapThread(MapInternalView mapInternalView) {
        mapView = mapInternalView;
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Looper.prepare();
        mapView.workerHandler = new TileLoadHandler(this);
        synchronized (MapInternalView.threadLock) {
            try {
                MapInternalView.threadLock.notify();
            } catch (Exception e) {
            }
        }
        Looper.loop();
        synchronized (MapInternalView.threadLock) {
            try {
                MapInternalView.threadLock.notify();
            } catch (Exception e) {
            }
        }
    }
}
