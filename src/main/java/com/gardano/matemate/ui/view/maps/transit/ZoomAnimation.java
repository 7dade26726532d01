/*
 * Each run adds one fixed increment and reposts itself every 16 ms on a Handler; once the scale
 * reaches or passes the target, it puts back the saved touch listener.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.os.Handler;
import android.view.View;

import com.gardano.matemate.ui.view.MapView;

/**
 * Steps the map scale towards a target scale, ignoring touch input until done.
 */
public final class ZoomAnimation implements Runnable {
    private Handler handler;
    private View.OnTouchListener previousTouchListener;
    private MapView mapView;
    private float step;
    private float steps;
    private float targetScale;

    public ZoomAnimation(MapView mapView, float targetScale) {
        this.handler = new Handler();
        this.mapView = mapView;
        this.targetScale = targetScale;
        float scale = this.targetScale - this.mapView.getScale();
        // When the map is already at the target, nothing is posted and the touch listener stays
        // attached.
        if (scale != 0.0f) {
            this.previousTouchListener = this.mapView.getTouchListener();
            this.mapView.setOnTouchListener(null);
            this.steps = 6.25f;
            // For a difference of 1.0 the step is 0.16: six steps leave 0.04 to go and the seventh
            // passes the target, assuming setScale keeps the value it is given.
            this.step = scale / this.steps;
            this.handler.post(this);
        }
    }

    @Override
    public final void run() {
        if (!this.mapView.getTouching()) {
            this.mapView.setTouching(true);
        }
        this.mapView.setScale(this.mapView.getScale() + this.step, false);
        if ((this.step >= 0.0f || this.mapView.getScale() > this.targetScale) && (this.step <= 0.0f || this.mapView.getScale() < this.targetScale)) {
            this.handler.postDelayed(this, 16);
            return;
        }
        this.mapView.setTouching(false);
        this.mapView.setOnTouchListener(this.previousTouchListener);
    }
}
