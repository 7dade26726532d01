/*
 * Passes the next-train task's outcome back to TransitStationHandler. On success it writes the
 * payload into the handler's nextTrains field and calls the static updateNextTrains. Whenever any
 * result arrives, it asks the handler for the next refresh.
 */
package com.gardano.matemate.ui.view.maps.transit;

import com.gardano.matemate.bundle.TaskObserver;
import com.gardano.matemate.bundle.TaskResult;
import com.gardano.matemate.logging.AppLog;

import java.util.List;

/**
 * Receives next-train results for a station handler and keeps its refresh cycle going.
 */
final class NextTrainListener implements TaskObserver {
    private TransitStationHandler handler;

    NextTrainListener(TransitStationHandler stationHandler) {
        this.handler = stationHandler;
    }

    @Override
    public final void onComplete(TaskResult taskResult) {
        // A null result schedules no refresh, which ends polling.
        if (taskResult != null) {
            if (taskResult.isSuccess()) {
                AppLog.verbose("MapViewStationHandler", "Next train returned: " + taskResult.getPayload());
                // The payload must be a List, or this cast fails.
                this.handler.nextTrains = (List) taskResult.getPayload();
                TransitStationHandler.updateNextTrains(this.handler);
            }
            // A refresh is scheduled even after a failed lookup, so polling continues.
            this.handler.scheduleRefresh();
        }
    }
}
