/*
 * Runnable that hands a finished job's file to every listener registered under its alias, then
 * removes both that listener list and the job entry from the manager. It expects a listener list
 * to exist for the alias.
 */
package com.gardano.matemate;

import java.util.Iterator;
import java.util.List;

final class ListenerNotifier implements Runnable {
    private DownloadJob job;

    ListenerNotifier(DownloadJob job) {
        this.job = job;
    }//end constructor

    @Override
    public final void run() {
        Iterator allListeners = ((List) job.manager.listeners.get(job.alias)).iterator();
        while (allListeners.hasNext()) {
            FileListener listener = (FileListener) allListeners.next();
            listener.onFile(this.job.file);
        }
        job.manager.listeners.remove(job.alias);
        job.manager.jobs.remove(this.job.alias);
    }//end run
}
