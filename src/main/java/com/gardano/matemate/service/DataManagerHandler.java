/*
 * Handles map-download requests and passes every other message on to bound clients. For what 3 it
 * checks the request against the stored Map and Download records and the bundle's "maps" JSON
 * list. It then adds a type-1000 DownloadTask to the service's downloads table and asks the
 * service to run the queue. Any other what is sent unchanged to all clients through notifyClients.
 * It shares the downloads table and queue logic with DataManagerMessageHandler, whose case 3
 * follows the same steps.
 */
package com.gardano.matemate.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.bundle.DownloadTask;
import com.gardano.matemate.database.entities.Map;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.StorageHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

final class DataManagerHandler extends Handler {

    private DataManagerService service;

    DataManagerHandler(DataManagerService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle data = message.getData();
        // In a Java switch the position of default does not matter; it is taken only when no case
        // matches, so only what 3 is handled here.
        switch (message.what) {
            default:
                this.service.notifyClients(message.what, message.arg1, message.arg2, message.getData());
                break;
            case 3:
                // The message must carry an "alias" string: Hashtable rejects a null key, so the
                // containsKey call below would throw.
                String alias = data.getString("alias");
                AppLog.verbose("DataManagerService", "Download Map: " + alias);
                // An alias already in downloads is queued or running, so no second task is built;
                // the queue is only nudged, which starts a task only if none is running.
                if(this.service.downloads.containsKey(alias)) {
                    AppLog.verbose("DataManagerService", "Download in progress already");
                    this.service.processDownloadQueue();
                }
                else {
                    Map map = Map.findByAlias(this.service.application.getMasterHelper(), alias);
                    Download download = Download.findByAlias(this.service.application.getDownloadHelper(), alias);
                    // && binds tighter than ||, so a record counts as current only when something
                    // was downloaded before and the versions match. Example: downloaded 0 with
                    // available 4 goes on, downloaded 4 with available 4 stops here, and
                    // downloaded 3 with available 4 goes on.
                    if(map == null || download == null || download.getDownloadedVersionNumber() != 0 && download.getAvailableVersionNumber() == download.getDownloadedVersionNumber()) {
                        AppLog.logError("DataManagerService", "NO DOWNLOAD FOUND OR ALREADY THE LATEST VERSION");
                    } else if(download.getRequiredBundleVersion() > this.service.application.getBundleVersion()) {
                        AppLog.logError("DataManagerService", "NEWEST BUNDLE MISSING");
                    } else {
                        try {
                            JSONArray maps = this.service.application.getBundleInfo().getJSONArray("maps");

                            for(int i = 0; i < maps.length(); ++i) {
                                JSONObject mapObj = maps.getJSONObject(i);
                                String mapAlias = mapObj.getString("alias");
                                AppLog.verbose("DataManagerService", "Checking: " + mapAlias);
                                // Aliases match ignoring case, but the task and its table key use
                                // the requested alias as given.
                                if(mapAlias.equalsIgnoreCase(alias)) {
                                    // Type 1000 marks a map download, and onDownloadComplete uses
                                    // it to tell map tasks from the bundle task. The zip is
                                    // written to the bundle directory as <alias>.zip.
                                    DownloadTask downloadTask = new DownloadTask(
                                            this.service,
                                            /* type */
                                            1000,
                                            /* alias */
                                            alias,
                                            /* string url */
                                            mapObj.getString("url"),

                                            /* tmp file */
                                            StorageHelper.getBundleDirectory(this.service.application) + File.separator + alias + ".zip",
                                            /* display name */
                                            map.getFullName(),
                                            /* new version */
                                            mapObj.getInt("versionNumber")
                                    );

                                    AppLog.verbose("DataManagerService", "Download created, adding to queue");
                                    this.service.downloads.put(alias, downloadTask);
                                    this.service.processDownloadQueue();
                                }
                            }
                        } catch (Exception e) {
                            // A missing "maps", "alias", "url" or "versionNumber" key throws
                            // JSONException, which ends the scan with only a log entry and no
                            // message to clients.
                            AppLog.errorWithThrowable("DataManagerService", "Failed to download map: " + alias, e);
                        }
                    }
                }
                break;

        }
    }
}
