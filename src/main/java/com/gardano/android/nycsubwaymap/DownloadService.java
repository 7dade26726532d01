package com.gardano.android.nycsubwaymap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gardano.matemate.logging.AppLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Bound through a Messenger. queue holds pending Integer ids: map ids, plus -1 for the initial
 * database job. The service stops once the queue is empty and no clients remain.
 */
public class DownloadService extends Service {
	
	static String baseUrl = "http://maps-android.example/";
	private static String tokenUrl = "https://maps.example/home/create_token";
	public static String initZipName = "nycmate_android_init.zip";
	static String initZipUrl = baseUrl + initZipName;
	Notification errorNotification;
	/**
	 * Messenger objects of bound clients. A client is dropped when a send to it fails.
	 */
	ArrayList clients = new ArrayList();
	private boolean foreground;
	ScheduleDatabase database;
	ArrayList queue = new ArrayList();
	Handler workerHandler;
	NotificationManager notificationManager;
	Notification progressNotification;
	
	LocalMapDatabase dataVersions;
	
	private PowerManager.WakeLock wakeLock;
	boolean databaseReady;
	
	boolean needsReset;
	
	final Handler uiHandler = new DownloadCommandHandler(this);
	private final Messenger messenger = new Messenger(new DownloadServiceHandler(this));
	
	/**
	 * Shortcut to build the ErrorNotification, so it's available at any time when 
	 * a download fails
	 * @param message String of the message to display
	 * @return Notification Error notification
	 */
	private Notification buildErrorNotification(String message){
		int icon = android.R.drawable.stat_notify_error;
		Notification notification = new Notification(icon, "NYCMate Error: " + message, System.currentTimeMillis());
		PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this, 0, 
				new Intent(DownloadService.this,NYCSubwayMap.class), 0);
		notification.setLatestEventInfo(DownloadService.this, "NYCMate Download Error", message, pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		return notification;
	}

	
	/**
	 * Convenience method that sends a message to all currently
	 * connected Clients with the <b>what <b> set to <b> message </b>
	 * @param message int the type of message being sent
	 */
	final void notifyClients(int message, int arg1, int arg2){
		
		for (int i=clients.size()-1; i>=0; i--) {
	  	try {
	  		((Messenger)clients.get(i)).send(Message.obtain(null, message, arg1, arg2));
	  	} catch (RemoteException e) {
	  		// The client is dead.  Remove it from the list;
	  		// we are going through the list from back to front
	  		// so this is safe to do inside the loop.
	  		clients.remove(i);
	  	}
		}
	}
	
	/**
	 * Method to update the currently active notification
	 * depending on whether the progress is beginning, or 
	 * ongoing for determining indeterminate status
	 * 
	 * @param progress int indicating the current progress %
	 * @param message String the message to be displayed to the user
	 */
	final void updateProgress(int progress, String message){
		// Progress 0 shows an indeterminate bar, as onUnzipping does.
		boolean indeterminate = progress == 0;
		progressNotification.contentView.setProgressBar(R.id.dn_pb, 100, progress, indeterminate);
		progressNotification.contentView.setTextViewText(R.id.dn_tv_msg, message);
		// Progress, error and foreground notifications all share id R.layout.old_main, so each one
		// replaces the last.
		notificationManager.notify(R.layout.old_main, progressNotification);
	}
	
	/**
	 * Internal shortcut to push to the foreground safely, using
	 * reflection when startForeground is available, and holding
	 * a wakelock to ensure the CPU doesn't sleep until the download
	 * is done.
	 */
	@SuppressWarnings("unchecked")
  private void startForegroundSafely(Notification notification) {
		// The foreground flag keeps the wake lock from being acquired twice. stopIfIdle releases
		// it.
		if (!foreground){
			
			if (wakeLock == null){
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NYCMate-DownloadService");
				wakeLock.acquire();
			}
			
			try {
				// When startForeground cannot be found or invoked, the catch falls back to
				// setForeground and posts the notification itself.
				Method startForeground = Service.class.getMethod("startForeground", new Class[] {
				        int.class, Notification.class });
				
				startForeground.invoke(this,R.layout.old_main, notification);
			}
			catch (Exception e){
				setForeground(true);
				notificationManager.notify(R.layout.old_main, notification);
			}
			foreground = true;
		}
	}
	
	/**
	 * Queues a download request for the given map
	 */
	void requestMap(int mapId){
		needsReset = false;
		startForegroundSafely(progressNotification);
		AppLog.debug("NYCMate-DownloadService", "Requested Map " + mapId);
		Integer item = new Integer(mapId);
		// A map id that is already queued is ignored.
		if (!queue.contains(item)){
			// Until workerHandler exists, the request is re-posted to uiHandler after 1000 ms and
			// is not yet queued. Repeats during that delay are not deduplicated.
			if (workerHandler != null){
				queue.add(item);
				workerHandler.sendMessage(workerHandler.obtainMessage(4, mapId, 0));
			}
			else uiHandler.sendMessageDelayed(uiHandler.obtainMessage(4, mapId, 0), 1000);
		}
	}
	
	void onDownloadProgress(int mapId, int progress, String mapName){
		updateProgress(progress, mapId <= 0 ? "Downloading initial data files..." : String.format("Downloading %s map tiles...", mapName));
		notifyClients(7, mapId, progress);
	}
	
	void onMapDownloadFailed(int mapId, boolean critical, String message){
		queue.remove(new Integer(mapId));
		errorNotification = buildErrorNotification(message);
		notificationManager.notify(R.layout.old_main, errorNotification);
		notifyClients(critical ? 14 : 9, mapId, 0);
		stopIfIdle();
	}
	
	void onInitialDownloadFailed(boolean critical, String message){
		// The initial download is tracked under id -1.
		queue.remove(new Integer(-1));
		errorNotification = buildErrorNotification(message);
		notificationManager.notify(R.layout.old_main, errorNotification);
		notifyClients(critical ? 14 : 8, 0, 0);
		stopIfIdle();
	}
	
	private boolean initDatabase(boolean notify){
		try {
			String storage = StorageHelper.getStorageRoot(getBaseContext());
			
			// A missing database file leaves databaseReady false without throwing.
			databaseReady = ScheduleDatabase.databaseExists(this);
			if (databaseReady) {
				database = new ScheduleDatabase(this);
				
				// If the integrity check fails, the tile folder, the database file, download flag
				// 1 and the preferences are all wiped, and needsReset is set.
				if (!database.isSubwayMap() || !dataVersions.isDownloaded(1)){
					AppLog.logError("NYCMate-DownloadService", "DATABASE DID NOT PASS INTEGRITY CHECK!");
					database.close();
					database = null;
					databaseReady = false;
					// Pending map downloads are dropped because their data is being deleted.
					queue.clear();
					needsReset = true;
					StorageHelper.deleteRecursively(new File(storage+"nycsubway/"));
					StorageHelper.deleteRecursively(new File(ScheduleDatabase.getDatabasePath(this)));
					dataVersions.clearDownloaded(1);
					PrefHelper.clearPreferences(getBaseContext());
					// onCreate passes true. onDatabaseImported passes false, so it shows no toast.
					if (notify)
						Toast.makeText(this, "Database is corrupted or outdated, deleting files and re-downloading", Toast.LENGTH_LONG).show();
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure counts as not ready, and the caller then queues a database check.
			databaseReady = false;
			if (database != null) {
				database.close();
				database = null;
			}
		}
	
		AppLog.logError("NYCMate-DownloadService", "database initialized = " + databaseReady);
		return databaseReady;
	}
	
	void onDatabaseImported(){
		AppLog.debug("NYCMate-DownloadService", "notifing sql finished");
		queue.remove(new Integer(-1));
		// -1 is removed first, so the queueDatabaseCheck below is not blocked by its duplicate
		// check.
		if (initDatabase(false)) {
			notifyClients(5, 0, 0);
			stopIfIdle();
		}
		else {
			database = null;
			notifyClients(13, 0, 0);
			queueDatabaseCheck();
		}
	}
	
	void onMapDownloaded(int mapId){
		queue.remove(new Integer(mapId));
		notifyClients(6, mapId, 0);
		stopIfIdle();
	}
	
	/**
	 * Internal method to determine if this Service
	 * is eligible to shutdown
	 */
	final void stopIfIdle(){
		AppLog.debug("NYCMate-DownloadService", "num clients = " + clients.size() + ", Qued size = " + queue.size());
		// The service is stopped only when nothing is left in the queue.
		if (queue.size() == 0) {
			
			try {
				@SuppressWarnings("unchecked")
				Method stopForeground = Service.class.getMethod("stopForeground", new Class[] {
				        boolean.class });
				
		 		// Same reflection fallback as startForegroundSafely.
		 		stopForeground.invoke(this, true);
			}
			catch (Exception e){
				notificationManager.cancel(R.layout.old_main);
				setForeground(false);
			}
			
			if (wakeLock != null){
				wakeLock.release();
				wakeLock = null;
			}
			foreground = false;
			if (errorNotification != null) {
				// stopForeground(true) removes the notification under the shared id, so a pending
				// error is posted again, once.
				notificationManager.notify(R.layout.old_main, errorNotification);
				errorNotification = null;
			}
			// Bound clients keep the service alive.
			if (clients.size() == 0)
				stopSelf();
		}
		
	}
	
	/**
	 * A new download starts: the error notification of an earlier one is stale.
	 */
	void onDownloadStarting(){
		errorNotification = null;
	}
	
	/**
	 * The schedule database was closed: it is dropped so that it is opened again.
	 */
	void onDatabaseClosed(){
		database = null;
	}
	
	/**
	 * The schedule database is not ready until the next database check.
	 */
	void prepareDatabaseReload(){
		databaseReady = false;
	}
	
	/**
	 * The queue was cleared: the running download is cancelled, and the service stops when idle.
	 */
	void onQueueCleared(){
		needsReset = true;
		stopIfIdle();
	}
	
	void onUnzipping(int mapId){
		updateProgress(0, "Unzipping files...");
		notifyClients(12, mapId, 0);
	}
	
	final void queueDatabaseCheck(){
		needsReset = false;
		startForegroundSafely(progressNotification);
		Integer item = new Integer(-1);
		// Only one initial database job is queued at a time.
		if (queue.contains(item)){
			AppLog.debug("NYCMate-DownloadService", "queue already contains -1");
			return;
		}
		if (workerHandler != null){
			queue.add(item);
			workerHandler.sendMessage(workerHandler.obtainMessage(3));
		}
		else uiHandler.sendMessageDelayed(uiHandler.obtainMessage(3), 1000);
		
	}
	
	@Override 
	public IBinder onBind(Intent i){
		return messenger.getBinder();
	}
	
	@Override
	public void onCreate(){
		AppLog.debug("NYCMate-DownloadService", "ONCREATE");
		needsReset = false;
		database = null;
		// Must exist before initDatabase, which calls isDownloaded on it.
		dataVersions = new LocalMapDatabase(this);
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		wakeLock = null;
		
		Notification notification = new Notification(android.R.drawable.stat_sys_download, "Preparing Download...", System.currentTimeMillis());
		RemoteViews layout = new RemoteViews(this.getPackageName(), R.layout.old_download_notif);
		layout.setTextViewText(R.id.dn_tv_msg, "Preparing Download...");
		layout.setProgressBar(R.id.dn_pb, 100, 0, true);
		notification.contentView = layout;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,NYCSubwayMap.class),0);
		// Stays ongoing and non-clearable while a download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		progressNotification = notification;
		
		// workerHandler may still be null right after start. The 1000 ms repost in
		// queueDatabaseCheck covers that.
		Thread thread = new DownloadThread(this);
    thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		foreground = false;
		
		if (!initDatabase(true))
			queueDatabaseCheck();
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		AppLog.debug("NYCMate-DownloadService", "ONDESTROY");
		dataVersions.close();
		if (wakeLock != null){
			wakeLock.release();
			wakeLock = null;
		}
		if (workerHandler != null)
			workerHandler.getLooper().quit();
		if (database != null)
			try {
				database.close();
			}
			catch (Exception e){
				e.printStackTrace();
			}
		
	  super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent i){
		AppLog.debug("NYCMate-DownloadService", "ONUnBind");
		return super.onUnbind(i);
	}
}
