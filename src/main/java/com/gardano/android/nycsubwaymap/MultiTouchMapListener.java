/*
 * Turns raw touch events on a SubwayMapView into map actions and keeps gesture state across calls:
 * a pointer count and pinch distance for two-finger zoom, the last position for one-finger
 * scrolling, and the last tap time for double taps. A single tap is not reported at once; its map
 * point is stored and a runnable is posted to call the listener, and any new event cancels it.
 * That runnable reads listener, pressedPoint and lastTapTime directly, so they are
 * package-private.
 */
package com.gardano.android.nycsubwaymap;

import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * One finger pans, two pinch-zoom, and a quick second tap zooms. A still single tap reports its
 * map point after 310 ms unless another touch arrives first. Events with three or more pointers
 * are ignored.
 */
public final class MultiTouchMapListener implements View.OnTouchListener {
    private SubwayMapView mapView;
    /**
     * Time of the last ACTION_UP in ms, or 0 after a reported tap; compared against 300 ms.
     */
    long lastTapTime;
    /**
     * Last single-finger position in view pixels; the scroll step reads 0 as unset.
     */
    private int lastX;
    private int lastY;
    private final Handler handler;
    private Runnable longPressRunnable;
    /**
     * Where the first finger went down; compared with the release point to tell a tap from a drag.
     */
    private Point downPoint;
    /**
     * Fingers put down in this gesture; reset to 0 only on ACTION_UP.
     */
    private int pointerDownCount;
    /**
     * Finger spread in pixels at the previous pinch step, so each step zooms by the change since
     * then.
     */
    private int pinchDistance;
    /**
     * True while a two-finger pinch runs; the scroll branch is skipped while it is set.
     */
    private boolean multiTouch;

    PointCallback listener;

    Point pressedPoint;
    public MultiTouchMapListener(SubwayMapView mapView) {
        this.longPressRunnable = new MultiTouchLongPressRunnable(this);
        this.handler = new Handler();
        this.mapView = mapView;
        // Starting from construction time means a tap within 300 ms of creation counts as a double
        // tap.
        this.lastTapTime = System.currentTimeMillis();
        this.pinchDistance = 0;
        this.listener = null;
    }

    /**
     * The argument order is x1, x2, y1, y2, not point by point; e.g. (0, 3, 0, 4) gives 5.
     */
    private static int distance(int x1, int x2, int y1, int y2) {
        int result = 0;

        x1 = Math.abs(x1 - x2);
        y1 = Math.abs(y1 - y2);
        result = (int)Math.sqrt((x1 * x1) + (y1 * y1));

        return result;
    }

    public final void setListener(PointCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Every event cancels the pending tap report, so a second tap inside 310 ms becomes a
        // double tap instead.
        this.handler.removeCallbacks(this.longPressRunnable);

        if(event.getAction() == MotionEvent.ACTION_DOWN)
            this.downPoint = new Point((int)event.getX(), (int)event.getY());

        // Events with three or more pointers skip all handling but still return true, so they are
        // consumed.
        if(event.getPointerCount() <= 2) {
            // ACTION_POINTER_DOWN carries a pointer index in its upper bits, hence the mask;
            // ACTION_DOWN has none.
            if(((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) ||
                    ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)) {
                pointerDownCount++;
                this.multiTouch = (pointerDownCount > 1);
                // a second finger starts a pinch
                if((this.multiTouch)) {
                    int x1 = (int)event.getX(0);
                    int y1 = (int)event.getY(0);
                    int x2 = (int)event.getX(1);
                    int y2 = (int)event.getY(1);
                    this.mapView.beginPan();
                    this.pinchDistance = distance(x1, x2, y1, y2);
                }
                // getX with no index reads the first pointer, so starting a pinch also moves the
                // scroll anchor to that finger.
                this.lastX = (int)event.getX();
                this.lastY = (int)event.getY();
            }
            else if(this.multiTouch) {
                // Once a move reports fewer than two pointers, the pinch ends and later events
                // take the one-finger branch.
                if(event.getPointerCount() < 2) {
                    this.multiTouch = false;
                    pinchDistance = 0;
                } else {
                    int pinchScale;
                    int x1 = (int)event.getX(0);
                    int y1 = (int)event.getY(0);
                    int x2 = (int)event.getX(1);
                    int y2 = (int)event.getY(1);

                    pinchScale = distance(x1, x2, y1, y2);

                    // Each 100 px change in finger spread adds 0.25 to the zoom, e.g. going from
                    // 200 to 240 px adds 0.1.
                    float scale = (pinchScale - pinchDistance) * 0.0025f;

                    this.mapView.setZoom(scale + this.mapView.getZoom());
                    // The new spread becomes the baseline, so zoom builds up step by step and not
                    // from the pinch start.
                    this.pinchDistance = distance(x1, x2, y1, y2);
                }
            } else {
                // The raw action is switched on, so pointer actions with an index in their upper
                // bits fall to default.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    default:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int moveX = (int)event.getX();
                        int moveY = (int)event.getY();
                        // A zero coordinate is taken as no previous position, so that step does
                        // not scroll.
                        if((this.lastX != 0) && (moveX != 0) && (this.lastY != 0) && (moveY != 0))
                            this.mapView.scrollBy(this.lastX - moveX, this.lastY - moveY);
                        this.lastX = moveX;
                        this.lastY = moveY;

                        break;
                    case MotionEvent.ACTION_UP:
                        long now = System.currentTimeMillis();
                        // a quick second tap zooms, a single tap reports the point after a delay
                        if(now - this.lastTapTime < 300) {
                            // Zooms at the release position in screen coordinates and posts no tap
                            // report.
                            this.mapView.zoomAt(this.lastX, this.lastY);
                        } else {
                            int upX = this.lastX;
                            int upY = this.lastY;
                            // Movement under 15 px on both axes counts as a tap; pressedPoint is
                            // stored in map coordinates.
                            if((Math.abs(upX - this.downPoint.x) < 15) && (Math.abs(upY - this.downPoint.y) < 15)) {
                                this.pressedPoint = this.mapView.screenToMap(this.lastX, this.lastY);
                                this.handler.postDelayed(this.longPressRunnable, 310);
                            }
                        }
                        // MultiTouchLongPressRunnable resets this to 0 after reporting, so the tap after a
                        // reported tap is not a double tap.
                        this.lastTapTime = now;

                        break;
                }
            }
            // Lifting a finger with ACTION_UP ends the pan and the pinch state.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                this.multiTouch = false;
                pinchDistance = 0;
                pointerDownCount = 0;
                this.mapView.endPan();
            }

        }
        // Always consumes the event, so the view's own onTouchEvent does not run.
        return true;
    }
}
