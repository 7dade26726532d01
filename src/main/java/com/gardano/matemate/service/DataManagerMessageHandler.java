/*
 * Receives the commands that bound clients send through the service's Messenger and drives
 * DataManagerService with them. It registers and drops client Messengers, fetches alerts, queues
 * map downloads, starts the single bundle download, and resets or stops the service. The first
 * client to register triggers application initialization and the alert check. Map downloads go
 * into the shared downloads table, where processDownloadQueue starts them one at a time. The
 * bundle download is kept apart in bundleDownload and started here directly, and its outcome
 * reaches clients as what 14.
 */
package com.gardano.matemate.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.bundle.DownloadTask;
import com.gardano.matemate.database.entities.Map;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.StorageHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

final class DataManagerMessageHandler extends Handler {
    
    private DataManagerService service;

    DataManagerMessageHandler(DataManagerService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle data = message.getData();
        switch (message.what) {
                // The guard inside fetchAlerts means repeated what 10 messages start at most one
                // fetch at a time.
                case 10:
                    this.service.fetchAlerts();
                    break;
                
                case 1:
                    // The list size is read before the client is added, so only a registration
                    // into an empty list initializes the application and schedules the alert
                    // check. If initialize returns false, the client is still added but no check
                    // is scheduled.
                    if((this.service.clients.size() == 0) && this.service.application.initialize(this.service, true))
                        this.service.scheduleAlertCheck();
                    this.service.clients.add(message.replyTo);
                    break;

                case 2:
                    // Dropping the last client while no map downloads are queued stops the service
                    // and ends the process inside stopIfIdle.
                    this.service.clients.remove(message.replyTo);
                    this.service.stopIfIdle();
                    break;

                case 3:
                    // Same steps as case 3 in DataManagerHandler: skip maps that are missing,
                    // current or need a newer bundle, then add a type-1000 task keyed by alias and
                    // run the queue.
                    String alias = data.getString("alias");
                    AppLog.verbose("DataManagerService", "Download Map: " + alias);
                    if(this.service.downloads.containsKey(alias)) {
                        AppLog.verbose("DataManagerService", "Download in progress already");
                        this.service.processDownloadQueue();
                    }
                    else {
                        Map map = Map.findByAlias(this.service.application.getMasterHelper(), alias);
                        Download download = Download.findByAlias(this.service.application.getDownloadHelper(), alias);
                        // By operator precedence this reads map == null || download == null ||
                        // (downloaded != 0 && available == downloaded), so a never-downloaded map
                        // (0) always passes.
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
                                    if(mapAlias.equalsIgnoreCase(alias)) {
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
                                AppLog.errorWithThrowable("DataManagerService", "Failed to download map: " + alias, e);
                            }
                        }
                    }
                    break;
                case 12:
                    // Lets a client restart the queue; processDownloadQueue starts nothing while a
                    // task runs and drops the queue when offline.
                    this.service.processDownloadQueue();
                    break;

                case 15:
                    // A non-null bundleDownload means a bundle download is in progress, so the
                    // request is ignored without a reply until onDownloadComplete clears the
                    // field.
                    if (this.service.bundleDownload == null) {
                        Download download = Download.findByDownloadType(
                                this.service.application.getDownloadHelper(),
                                "bundle"
                        );
                        // Here only equal version numbers count as up to date, unlike the map
                        // check, so available 0 with downloaded 0 also means nothing to update.
                        if (download == null || download.getAvailableVersionNumber() == download.getDownloadedVersionNumber()) {
                            AppLog.verbose("DataManagerService", "Nothing to update");
                            // what 14 with arg1 2 is also sent when the start fails and when a
                            // bundle download fails, while 1 means success, so arg1 2 covers all
                            // three cases.
                            this.service.notifyClients(
                                    14,
                                    2, 0, null
                            );
                            // This break leaves the whole switch, not just the if.
                            break;
                        }

                        try {
                            JSONObject bundleInfo = this.service.application.getBundleInfo();
                            String url = bundleInfo.getString("url");
                            int versionNumber = bundleInfo.getInt("versionNumber");

                            // Type 1001 marks the bundle task. The bundle record's alias is reused
                            // so that onDownloadComplete finds and updates the same Download
                            // record. The URL and target version come from the bundle info, not
                            // from the record.
                            this.service.bundleDownload = new DownloadTask(
                                    this.service,
                                    1001,
                                    download.getAlias(),
                                    url,
                                    StorageHelper.getBundleDirectory(this.service.application) + File.separator + "new_bundle.zip",
                                    this.service.application.getBundleAlias(),
                                    versionNumber
                            );
                            // The progress notification goes up under id 1001 before the start,
                            // and the error notification (id 1002, from showNotification) is
                            // cleared once execute has returned.
                            this.service.notificationManager.notify(1001, this.service.bundleDownload.getNotification());
                            this.service.bundleDownload.execute(new Void[0]);
                            this.service.notificationManager.cancel(1002);

                        } catch (Exception e) {
                            // Missing "url" or "versionNumber" keys land here, as do failures to
                            // post the notification or start the task.
                            AppLog.errorWithThrowable("DataManagerService", "Failed to start bundle download", e);
                            this.service.notifyClients(
                                    14,
                                    2, 0, null
                            );
                        }
                    }
                    break;

                case 18:
                    // resetDownloads tells clients (what 13) while the process is still alive, and
                    // the pending alert check is removed before the process is ended.
                    this.service.resetDownloads();
                    if(this.service.handler != null) {
                        this.service.handler.removeCallbacks(this.service.alertCheck);
                    }
                    AppLog.verbose("DataManagerService", "Completed Reset");
                    try {
                        int pid = Process.myPid();
                        Process.killProcess(pid);
                        AppLog.verbose("DataManagerService", "Kill succeeded");
                        System.exit(1);
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("DataManagerService", "Failed to completely kill service", e);
                        // stopSelf runs only if ending the process throws.
                        this.service.stopSelf();
                    }
                    break;
                
                case 17:
                    // Stops the service without the download reset or process kill that what 18
                    // performs.
                    this.service.stopSelf();
                    break;
        }
    }

}
