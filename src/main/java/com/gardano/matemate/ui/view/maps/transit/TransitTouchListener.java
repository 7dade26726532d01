/*
 * Turns map gestures into single and double taps for the transit map. onGestureStart times the
 * press, onGestureTap flags movement beyond 10 pixels, and onGestureMove decides: a quick, still
 * press either pairs with a recent one to start a ZoomAnimation or schedules SingleTapTask 300 ms
 * later on a Handler. Every callback first removes the pending task, so a newer touch cancels a
 * single tap that has not yet fired.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.os.Handler;
import android.view.MotionEvent;

import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.ui.view.MapGestureListener;
import com.gardano.matemate.ui.view.MapView;

public final class TransitTouchListener implements MapGestureListener {
    MotionEvent lastEvent;
    MapView mapView;
    TransitStationHandler stationHandler;
    private Handler handler;
    private boolean moved;
    private Runnable singleTapTask;
    private long downTime, lastTapTime;
    private float zoomFactor;

    public TransitTouchListener(TransitStationHandler stationHandler) {
        this.handler = new Handler();
        this.singleTapTask = new SingleTapTask(this);
        this.stationHandler = stationHandler;
        // Each double tap multiplies or divides the scale by this factor, clamped to the map's
        // limits.
        this.zoomFactor = 3.0f;
    }

    @Override
    public final void onGestureEnd() {
        this.moved = false;
        this.handler.removeCallbacks(this.singleTapTask);
    }

    @Override
    public final void onGestureStart(MotionEvent motionEvent) {
        this.handler.removeCallbacks(this.singleTapTask);
        this.downTime = System.currentTimeMillis();
        this.moved = false;
        this.lastEvent = MotionEvent.obtain(motionEvent);
    }

    // A short press without movement is a tap; two taps within 250 ms toggle the zoom.
    @Override
    public final void onGestureMove(MapView mapView, MotionEvent motionEvent, boolean z) {
        // i stays 1 when the press lasted more than 300 ms, and that ends the tap handling below.
        int i = 1;
        this.mapView = mapView;
        this.lastEvent = MotionEvent.obtain(motionEvent);
        if (System.currentTimeMillis() - this.downTime <= 300) {
            i = 0;
        }
        if (z || this.moved || i != 0) {
            this.handler.removeCallbacks(this.singleTapTask);
            return;
        }
        this.handler.removeCallbacks(this.singleTapTask);
        AppLog.verbose("TransitMapViewOnTouchListener", new StringBuilder("Last touch time v now diff: ").append(System.currentTimeMillis() - this.lastTapTime).toString());
        float scale;
        if (System.currentTimeMillis() - this.lastTapTime < 250) {
            // Zeroing the time stops a third quick tap from pairing with the second and toggling
            // the zoom again.
            this.lastTapTime = 0;
            // Example: at scale 1.0 with a maximum of 2.0, zoom in gives min(3.0, 2.0) = 2.0; a
            // later double tap at exactly the maximum gives max(2.0 / 3, minimum).
            if (mapView.getScale() - mapView.getMaxScale() == 0.0f) {
                AppLog.verbose("TransitMapViewOnTouchListener", "Double tap zoom out");
                scale = Math.max(mapView.getScale() / this.zoomFactor, mapView.getMinScale());
            } else {
                AppLog.verbose("TransitMapViewOnTouchListener", "Double tap zoom in");
                scale = Math.min(mapView.getScale() * this.zoomFactor, mapView.getMaxScale());
            }
            new ZoomAnimation(this.mapView, scale);
            return;
        }
        this.lastTapTime = System.currentTimeMillis();
        // SingleTapTask calls findClosestStation on the region data directly, so the task is only
        // posted when that data exists.
        if (this.stationHandler.getRegionData() != null) {
            this.handler.postDelayed(this.singleTapTask, 300);
        }
    }

    @Override
    public final void onGestureTap(MotionEvent motionEvent) {
        this.moved = (this.moved || Math.max(this.lastEvent.getX(), motionEvent.getX()) - Math.min(this.lastEvent.getX(), motionEvent.getX()) > 10.0f) || (this.moved || Math.max(this.lastEvent.getY(), motionEvent.getY()) - Math.min(this.lastEvent.getY(), motionEvent.getY()) > 10.0f);
        this.handler.removeCallbacks(this.singleTapTask);
    }
}
