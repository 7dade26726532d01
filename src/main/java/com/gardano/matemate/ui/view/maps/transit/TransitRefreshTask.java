/*
 * Delayed runnable that retries loading next trains for whatever station the handler holds when it
 * runs.
 */
package com.gardano.matemate.ui.view.maps.transit;

final class TransitRefreshTask implements Runnable {

    private TransitStationHandler handler;

    TransitRefreshTask(TransitStationHandler handler) {
        this.handler = handler;
    }

    public final void run() {
        this.handler.loadNextTrains(this.handler.station);
    }
}
