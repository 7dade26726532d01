package com.gardano.android.nycsubwaymap;

/**
 * Runnable that calls the activity's startOldVersion when run, so the call can be posted or
 * delayed.
 */
final class StartupCheckRunnable implements Runnable {
    private NYCSubwayMap activity;

    StartupCheckRunnable(NYCSubwayMap parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void run() {
        activity.startOldVersion();
    }
}
