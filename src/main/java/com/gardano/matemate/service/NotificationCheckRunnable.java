/*
 * Posted by DataManagerService to check for bundle updates. Only when the device is online and the
 * application reports itself loaded does it create a BundleUpdatesTask with the service as
 * listener. Failures are logged, and any further pending post of this runnable is removed
 * afterwards.
 */
package com.gardano.matemate.service;

import com.gardano.matemate.bundle.BundleUpdatesTask;
import com.gardano.matemate.logging.AppLog;

final class NotificationCheckRunnable implements Runnable {

    private DataManagerService service;

    NotificationCheckRunnable(DataManagerService dataManagerService) {
        this.service = dataManagerService;
    }

    @Override
    public final void run() {
        try {
            if(this.service.application.isNetworkConnected() && service.application.getLoaded())
                new BundleUpdatesTask(this.service.application, this.service);
        } catch (Exception e) {
            AppLog.errorWithThrowable("DataManagerService", "Failed to check notifications", e);
        }

        if(this.service.handler != null)
          this.service.handler.removeCallbacks(this);
    }

}
