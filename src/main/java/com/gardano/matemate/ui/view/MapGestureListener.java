/*
 * Callbacks for a map gesture's start, movement (with a scroll-only flag), end, and taps.
 */
package com.gardano.matemate.ui.view;

import android.view.MotionEvent;

public interface MapGestureListener
{
    void onGestureStart(MotionEvent gestureEvent);
    void onGestureMove(MapView mapView, MotionEvent motionEvent, boolean scrollOnly);
    void onGestureEnd();
    void onGestureTap(MotionEvent tapEvent);
}
