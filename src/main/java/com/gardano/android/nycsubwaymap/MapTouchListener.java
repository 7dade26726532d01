/*
 * Turns touches on the map into drags, double-tap zooms and delayed single-tap reports. A release
 * within 300 ms of the previous release zooms. Any other release near its press point schedules
 * LongPressRunnable, which the next touch event cancels.
 */
package com.gardano.android.nycsubwaymap;

import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class MapTouchListener implements View.OnTouchListener
{
    /**
     * Milliseconds before a tap is reported: 10 ms past the 300 ms double-tap window, so a second
     * tap arrives before the report fires.
     */
    private static final int longPressDelay = 300 + 10;
    
    private final Handler touchHandler = new Handler();
    private int downX, downY;
    private SubwayMapView mapView;
    private Point downPoint;
    /**
     * Time of the previous release. LongPressRunnable shares this field and sets it to zero.
     */
    long lastTapTime;
    Point tappedPoint;
    PointCallback listener;

    private Runnable longPressRunnable = new LongPressRunnable(this);

    public MapTouchListener(final SubwayMapView mapView)
    {
        this.mapView = mapView;
        this.lastTapTime = System.currentTimeMillis();
        this.listener = null;
    }

    public final void setListener(final PointCallback listener) { this.listener = listener; }

    @Override
    public final boolean onTouch(final View view, final MotionEvent e)
    {
        // Cancelling on every event lets a second tap stop the first tap's report.
        touchHandler.removeCallbacks(longPressRunnable);
        switch(e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = (int) e.getX();
                downY = (int) e.getY();
                downPoint = new Point(downX, downY);
                break;

            case MotionEvent.ACTION_UP:
                final long thisTime = System.currentTimeMillis();
                if(thisTime - lastTapTime < 300)
                {
                    mapView.zoomAt(downX, downY);
                }
                else
                {
                    boolean fireLongPress = false;
                    int currentX = downX, currentY = downY;
                    // downX and downY hold the last move position, so this tests whether the
                    // finger ended within 15 px of where it went down; for example, a press at
                    // 100,100 with a last move at 110,105 still qualifies.
                    if(Math.abs(currentX - downPoint.x) < 15 &&
                       Math.abs(currentY - downPoint.y) < 15)
                    {
                       fireLongPress = true;
                    }

                    if(fireLongPress)
                    {
                        tappedPoint = mapView.screenToMap(downX, downY);
                        touchHandler.postDelayed(longPressRunnable, longPressDelay);
                    }
                }
                lastTapTime = thisTime;
                break;

            case MotionEvent.ACTION_MOVE:
                final int x = (int) e.getX();
                final int y = (int) e.getY();
                // Scrolls by the change since the previous event, then stores the new position as
                // the baseline; for example, x going from 120 to 100 scrolls by +20 in x.
                mapView.scrollBy(downX - x, downY - y);
                downX = x;
                downY = y;
                break;
        }
        
        return true;
    }

}
