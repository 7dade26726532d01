/*
 * Reaches through TransitStationHandler to its mapView and turns the tile view back on once the
 * animation it listens to has finished.
 */
package com.gardano.matemate.ui.view.maps.transit;

import android.view.animation.Animation;

/**
 * Turns the tile view back on when the map animation ends.
 */
final class ShowAnimationListener implements Animation.AnimationListener {
    /**
     * Read only when the animation ends, so the handler's mapView must be set by then.
     */
    private TransitStationHandler handler;

    ShowAnimationListener(TransitStationHandler stationHandler) {
        this.handler = stationHandler;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Only the end of the animation matters; start and repeat do nothing.
        this.handler.mapView.getTileView().setActive(true);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
