/*
 * Completes initialize's unpack path. On success it creates the master helper, marks the
 * application loaded and stores the app version name so later initialize calls skip unpacking. The
 * listener receives the status either way.
 */
package com.gardano.matemate;

import com.gardano.matemate.bundle.BundleUnpackListener;
import com.gardano.matemate.storage.PreferenceHelper;

final class DownloadCallback implements BundleUnpackListener {
    private Application app;

    DownloadCallback(Application app) {
        this.app = app;
    }//end constructor

    @Override
    public final void onBundleUnpacked(boolean status) {
        if (status) {
            this.app.createMasterHelper();
            this.app.loaded = true;
            PreferenceHelper.saveAppVersionName(this.app);
        }//end if

        if (this.app.listener != null) {
            this.app.listener.onStatusChanged(status);
        }//end if
    }
}
