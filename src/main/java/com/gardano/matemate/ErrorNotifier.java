package com.gardano.matemate;

import java.util.Iterator;
import java.util.List;

final class ErrorNotifier implements Runnable {
    private DownloadJob job;

    private Exception error;

    ErrorNotifier(DownloadJob job, Exception error) {
        this.job = job;
        this.error = error;
    }//end constructor

    @Override
    public final void run() {
        // The listeners themselves are not called; only the error message is read per listener
        Iterator allListeners = ((List) this.job.manager.listeners.get(job.alias)).iterator();
        while (allListeners.hasNext()) {
            allListeners.next();
            error.getMessage();
        }
        // The alias's listeners and job are removed, as on success, so a later request for that
        // alias starts a new job.
        this.job.manager.listeners.remove(this.job.alias);
        this.job.manager.jobs.remove(this.job.alias);
    }//end run
}
