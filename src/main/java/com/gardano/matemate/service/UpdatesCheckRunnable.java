package com.gardano.matemate.service;

import com.gardano.matemate.bundle.NotificationsTask;
import com.gardano.matemate.logging.AppLog;

/**
 * Starts one notifications task. An error is logged and the service shut down, as the task does
 * when it completes.
 */
final class UpdatesCheckRunnable implements Runnable {
    private UpdatesService service;

    UpdatesCheckRunnable(UpdatesService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            AppLog.verbose("UpdatesService", "Doing notification task start");
            new NotificationsTask(service.application, service);
        } catch (Exception e) {
            AppLog.errorWithThrowable("UpdatesService", "Failed to check notifications", e);
            service.shutdown();
        }
    }
}
