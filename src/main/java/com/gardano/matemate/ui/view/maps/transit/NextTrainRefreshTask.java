package com.gardano.matemate.ui.view.maps.transit;

/**
 * Runnable that can be used to refresh the views
 */
final class NextTrainRefreshTask implements Runnable {

    /**
     * Runnable that updates the label and reschedules itself every 60 s while the view has a
     * train.
     */
    private NextTrainTimeCountdownView view;

    NextTrainRefreshTask(NextTrainTimeCountdownView view) {
        this.view = view;
    }

    public final void run() {
        // Setting the train to null ends the cycle here.
        if (this.view.train != null) {
            this.view.updateLabel();
            this.view.scheduleRefresh();
        }
    }
}
