/*
 * One step of an animated zoom. Each run moves zoom toward targetZoom and reposts zoomTask after
 * animSteps milliseconds. Once redrawCount reaches animWait, it sets targetZoom exactly, scrolls
 * to and saves any targetPoint, and ends the pan.
 */
package com.gardano.android.nycsubwaymap;

final class ZoomAnimationRunnable implements Runnable
{
    private SubwayMapView mapView;
    
    ZoomAnimationRunnable(final SubwayMapView mapView)
    {
        this.mapView = mapView;
    }

    @Override
    public final void run()
    {
        if(mapView.redrawCount >= mapView.animWait)
        {
            mapView.endDraw();

            mapView.setZoom(mapView.targetZoom);
            mapView.setZoomInternal(mapView.targetZoom);

            if(mapView.targetPoint != null)
            {
                mapView.scrollTo(mapView.targetPoint.x, mapView.targetPoint.y);
                mapView.savePrefs();
            }

            mapView.endPan();
            return;
        }
        else
        {
            mapView.redrawCount += mapView.animSteps;
        }

        if(!mapView.panning)
        {
            mapView.beginPan();
        }

        final float lodGap = Math.abs(mapView.targetZoom - mapView.zoom);
        // The divisor is the total step count, not the steps left, so each run closes a fixed
        // fraction of the remaining gap. For example, going from zoom 1 to 2 with animWait 300 and
        // animSteps 30 moves 0.1, then 0.09, and the final run snaps to 2.
        final float stepsRemaining = (float)mapView.animWait / (float)mapView.animSteps;
        final float changePerUpdate = lodGap / stepsRemaining;
        if(mapView.targetZoom > mapView.zoom)
        {
            mapView.setZoom(mapView.zoom + changePerUpdate);
        }
        else
        {
            mapView.setZoom(mapView.zoom - changePerUpdate);
        }

        mapView.mainHandler.postDelayed(mapView.zoomTask, mapView.animSteps);
    }

}
