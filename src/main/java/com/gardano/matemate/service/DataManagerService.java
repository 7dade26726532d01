/*
 * Runs the app's background data work as an Android Service that bound clients reach through a
 * Messenger. It queues and runs map downloads, runs the bundle download, schedules alert and
 * bundle-update checks, and reports progress back. DataManagerMessageHandler handles incoming
 * messages by calling the package-private fields and methods here, and tasks call back through the
 * BundleListener methods. Map tasks live in downloads, keyed by alias and run one at a time; the
 * bundle task sits alone in bundleDownload; clients holds the reply Messengers that notifyClients
 * sends to. When no clients remain and no map downloads are queued, the service stops itself and
 * ends the process.
 */
package com.gardano.matemate.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.Application;
import com.gardano.matemate.BundleListener;
import com.gardano.matemate.data.database.download.Download;
import com.gardano.matemate.bundle.DownloadAlertsTask;
import com.gardano.matemate.bundle.DownloadTask;
import com.gardano.matemate.bundle.TaskResult;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.PreferenceHelper;
import com.gardano.matemate.ui.RootActivity;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class DataManagerService
        extends Service implements BundleListener {

    /**
     * Delay before retrying a failed alert fetch: 1000 * 60 * 2 = 120000 ms, two minutes.
     */
    public static long RETRY_DELAY_MILLIS = 1000 * 60 * 2;
    private DownloadAlertsTask alertsFetcher;
    NotificationManager notificationManager;
    /**
     * Created in onCreate and set to null in onDestroy; every use checks for null, so callbacks
     * that arrive after destruction post nothing.
     */
    Handler handler;

    Application application;
    /**
     * Reply Messengers of bound clients; what 1 adds one, and what 2 or a failed send removes it.
     */
    LinkedList clients = new LinkedList();
    /**
     * The running bundle download, kept outside downloads so the map queue never starts or counts
     * it.
     */
    DownloadTask bundleDownload;
    /**
     * Map download tasks keyed by alias, each queued or running. onDownloadComplete removes
     * finished map tasks, so an entry that is not running is still waiting to start.
     */
    Hashtable downloads = new Hashtable();

    /**
     * Posted by scheduleAlertCheck and removed on stop, reset and destroy.
     */
    Runnable alertCheck = new NotificationCheckRunnable(this);

    private Runnable alertsRetry = new Runnable() {
        public void run() {
            fetchAlerts();
        }
    };

    private final Handler messageHandler = new DataManagerHandler(this);
    /**
     * Its binder is what onBind hands to clients, so client messages reach
     * DataManagerMessageHandler.
     */
    private final Messenger messenger = new Messenger(new DataManagerMessageHandler(this));


    
    /**
     * Posts the error notification under id 1002; tapping it opens RootActivity. A later
     * successful start or progress update cancels that id.
     */
    private void showNotification(String title, String text) {
        Intent intent = new Intent(this.application, RootActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.application, 0, intent, 0);

        Notification notification = new Notification(R.drawable.status_bar_big_icon, text, System.currentTimeMillis());
        notification.setLatestEventInfo(this.application, title, text, pendingIntent);

        this.notificationManager.notify(1002, notification);
    }
    
    /**
     * Empties the queue, tells clients (what 13) and clears the progress notification under id
     * 1001.
     */
    final void resetDownloads() {
        this.downloads.clear();
        notifyClients(13, 0, 0, null);
        this.notificationManager.cancel(1001);
    }

    /**
     * Keeps at most one map download running. The first pass looks for a running task and cancels
     * it when offline. The second pass runs only when online and idle, and starts the first
     * waiting task it finds. Hashtable iteration order is not insertion order, so waiting maps may
     * start in any order. The next task starts when onDownloadComplete calls this again after a
     * success.
     */
    final void processDownloadQueue() {
        boolean connected = this.application.isNetworkConnected();

        AppLog.verbose("DataManagerService", "Checking Downloads Connected: " + connected);

        boolean isDownloading = false;
        for(Iterator iterator = this.downloads.values().iterator(); iterator.hasNext();) {
            DownloadTask task = (DownloadTask)iterator.next();
            // The loop stops at the first running task, since this method starts a task only when
            // none is running.
            if(task.isRunning()) {
                if(!connected) {
                    AppLog.logError("DataManagerService", "CANCELLING TASK");
                    task.cancel(true);
                }
                isDownloading = true;
                break;
            }
        }


        // When offline, the whole queue is dropped and clients are told through resetDownloads, so
        // the maps must be requested again.
        if(!connected)
            resetDownloads();
        else if(!isDownloading)
        {

            //See if tasks need to be started
            for (Iterator iterator = this.downloads.values().iterator();
                 iterator.hasNext(); ) {
                DownloadTask task = (DownloadTask) iterator.next();
                if (!task.isRunning()) {
                    try {
                        // The progress notification goes up before execute, and the error
                        // notification 1002 is cleared only if execute returned without throwing.
                        this.notificationManager.notify(1001, task.getNotification());
                        task.execute(new Void[0]);

                        this.notificationManager.cancel(1002);

                    } catch (Exception e) {
                        // A start failure empties the whole queue, not only this task, and shows
                        // the no-connection error.
                        AppLog.errorWithThrowable("DataManagerService", "Failed to start download ", e);
                        this.resetDownloads();
                        showNotification(
                                getString(R.string.download_notification_error_title),
                                getString(R.string.download_notification_error_no_connection)

                        );
                    }
                    // Only one task is started per call.
                    break;
                }
            }
        }
    }

    final void stopIfIdle() {
        // Stops only when no client is bound and no map download is queued. The process is then
        // killed, so in that case nothing after this call runs.
        if ((this.clients.size() == 0) && (this.downloads.size() == 0)) {
            AppLog.verbose("DataManagerService", "STOPPING STOPPING");

            if(this.handler != null)
                this.handler.removeCallbacks(this.alertCheck);

            stopSelf();

            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            System.exit(1);
        }
    }

    /**
     * Removing before posting leaves at most one alertCheck pending, and it runs on a later pass
     * of the handler's loop. Before onCreate or after onDestroy the handler is null and nothing is
     * scheduled.
     */
    public final void scheduleAlertCheck() {
        if(this.handler != null) {
            this.handler.removeCallbacks(this.alertCheck);
            this.handler.post(this.alertCheck);
        }
    }

    public final void notifyClients(int type, int arg1, int arg2, Bundle data) {
        // The target is null because the message is delivered only through each client Messenger.
        Message msg = Message.obtain(null, type, arg1, arg2);
        if(data != null)
            msg.setData(data);

        // Walking the list backwards lets a dead client be removed by index without skipping
        // another. With clients at 0..2 and index 1 failing, remove(1) shifts index 2 down, but
        // the loop goes on with 0.
        for (int i = this.clients.size() - 1; i >= 0; i--)
            try {
                Messenger messenger = (Messenger) this.clients.get(i);
                messenger.send(msg);
            } catch (RemoteException ignored) {
                this.clients.remove(i);
            }
    }


    /**
     * alertsFetcher must be cleared first, because fetchAlerts refuses to start while it is set. A
     * failed fetch starts another one RETRY_DELAY_MILLIS later.
     */
    public final void onAlertsFetched(TaskResult taskResult) {
        AppLog.verbose("DataManagerService", "Download alerts complete: " + taskResult.isSuccess());
        this.alertsFetcher = null;
        if (taskResult.isSuccess()) {
            this.notifyClients(9, 0, 0, null);
        } else if (this.handler != null)
            this.handler.postDelayed(this.alertsRetry, RETRY_DELAY_MILLIS);
    }

    /**
     * Progress report from a task. When offline, the whole queue is dropped and the error is
     * shown. When online, the progress notification is refreshed and clients get what 5: arg1 is
     * the task type (1000 map, 1001 bundle), arg2 its progress, and the bundle holds the alias and
     * status message.
     */
    public final void onDownloadUpdate(DownloadTask task) {
        AppLog.verbose("DataManagerService", "Download update");
        if (!this.application.isNetworkConnected()) {
            this.resetDownloads();
            this.showNotification(
                    this.getString(R.string.download_notification_error_title),
                    this.getString(R.string.download_notification_error_no_connection)
            );
        } else {
            if (task.isRunning()) {
                notificationManager.notify(1001, task.getNotification());
                notificationManager.cancel(1002);
            }
            Bundle data = new Bundle();
            data.putString("alias", task.getAlias());
            data.putString("message", task.getStatusMessage());



            this.notifyClients(5,
                    task.getType(),
                    task.getProgress(),
                    data
            );
        }
    }


    /**
     * On success, the Download record with the task's alias stores the task's getId() as its
     * downloaded version. Map tasks (type 1000) leave the queue and report what 6 with the result
     * status. Any other type is the bundle task and reports what 14, with 1 for success and 2 for
     * failure.
     */
    public final void onDownloadComplete(DownloadTask downloadTask, TaskResult result) {

        AppLog.verbose("DataManagerService", "Download complete");

        if(result.isSuccess()) {
            Download downloadRecord = Download.findByAlias(this.application.getDownloadHelper(), downloadTask.getAlias());
            downloadRecord.setDownloadedVersionNumber(downloadTask.getId());
            downloadRecord.save();
        }

        //-----
        //Data map download
        if(downloadTask.getType() == 1000) {
            this.downloads.remove(downloadTask.getAlias());

            Bundle data = new Bundle();
            data.putString("alias", downloadTask.getAlias());
            this.notifyClients(6,
                    downloadTask.getType(), result.getStatus(), data);

            this.notificationManager.cancel(1001);

            // A success starts the next queued map, while a failure or cancel drops the whole
            // queue.
            if (result.isSuccess())
                processDownloadQueue();
            else {
                AppLog.logError("DataManagerService", "DOWNLOAD FAILED OR WAS CANCELLED");
                resetDownloads();
                showNotification(
                        this.getString(R.string.download_notification_error_title),
                        this.getString(R.string.download_notification_error_no_connection)
                );
            }
        }
        //----------
        //Bundle Download
        else {
            // Clearing bundleDownload lets a later what 15 start another bundle download.
            this.bundleDownload = null;
            this.notificationManager.cancel(1001);
            this.notifyClients(
                    14,
                    result.isSuccess() ? 1 : 2, 0, null);
        }

        // May end the process when this was the last queued map and no client is bound.
        stopIfIdle();
    }


    @Override
    public final void onStatusChanged(boolean connected) {
        // what 11 carries arg1 1 for connected and 0 for not.
        this.notifyClients(
                11, connected ? 1 : 0,
                0, new Bundle());
    }

    public final Application getAppInstance() {
        return this.application;
    }

    public final void fetchAlerts() {
        // At most one fetch runs at a time: alertsFetcher stays set until onAlertsFetched clears
        // it, so calls in between return early.
        if (this.alertsFetcher != null) {
            AppLog.verbose("DataManagerService", "Already fetching alerts");
            return;
        }

        AppLog.verbose("DataManagerService", "Fetching alerts");
        this.alertsFetcher = new DownloadAlertsTask(this.application, this);
    }


    //------------------------------------------
    // For Overrides

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to get this binder and send commands to it, registering their own reply
        // Messenger with what 1.
        return this.messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.verbose("DataManagerService", "Service created");

        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Handler() binds to the calling thread's looper, and Service.onCreate runs on the main
        // thread, so alert checks and retries run there.
        this.handler = new Handler();

        this.application = ((Application) getApplication());

        PreferenceHelper.clearCachedPreferences();
    }


    @Override
    public void onDestroy() {
        AppLog.logError("DataManagerService", "Service destroyed");
        // Nulling the handler makes later retries and alert checks no-ops, since every use checks
        // for null.
        if(this.handler != null) {
            this.handler.removeCallbacks(this.alertCheck);
            this.handler.removeCallbacks(this.alertsRetry);
            this.handler = null;
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PreferenceHelper.clearCachedPreferences();
        // Each start request, such as one from DataManagerServiceBroadcastReciever, re-checks the
        // download queue.
        this.processDownloadQueue();
        // With START_NOT_STICKY, the system does not recreate the service after killing it; it
        // runs again only when started or bound.
        return START_NOT_STICKY;
    }

}
