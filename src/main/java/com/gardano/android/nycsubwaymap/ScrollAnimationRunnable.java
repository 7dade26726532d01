/*
 * One step of an animated pan. Each run moves the map by scrollStep and reposts itself after
 * animSteps milliseconds. Once redrawCount reaches animWait, it snaps to targetPoint, ends the pan
 * and schedules a reload.
 */
package com.gardano.android.nycsubwaymap;

import android.graphics.Point;

final class ScrollAnimationRunnable implements Runnable
{
    private SubwayMapView mapView;
    
    ScrollAnimationRunnable(final SubwayMapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public final void run()
    {
        if(mapView.redrawCount >= mapView.animWait)
        {
            mapView.endDraw();
            mapView.scrollTo(mapView.targetPoint.x,
                       mapView.targetPoint.y);
            mapView.endPan();
            mapView.scheduleReload();
            return;
        }
        else
        {
            // With redrawCount starting at 0, animWait 300 and animSteps 30, ten runs scroll the
            // map and the eleventh run finishes.
            mapView.redrawCount += mapView.animSteps;
        }

        if(!mapView.panning)
        {
            mapView.beginPan();
        }

        final Point scrollStepPoint = mapView.scrollStep;
        if(scrollStepPoint.x != 0 || scrollStepPoint.y != 0)
        {
            mapView.scrollBy(scrollStepPoint.x,
                       scrollStepPoint.y);
        }

        mapView.mainHandler.postDelayed(mapView.scrollTask, mapView.animSteps);
    }

}
