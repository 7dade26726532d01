/*
 * Runs a periodic notification check in a short-lived service. scheduleNotificationCheck sets a
 * one-shot wake-up alarm that fires UpdatesServiceBroadcastReceiver, which calls startWithWakeLock
 * to hold a partial wake lock and start this service. onStartCommand posts the check task, which
 * creates a NotificationsTask, or shuts down when the preference is off. shutdown schedules the
 * next alarm, releases the wake lock and stops the service, and onDestroy then ends the process.
 * The chain repeats only while "service_alert_notifications_enabled" is true.
 */
package com.gardano.matemate.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.PreferenceHelper;

public class UpdatesService extends Service {
    private static final String TAG = UpdatesService.class.getName();
    /**
     * One lazily built lock shared by every caller; getWakeLock is synchronized so only one is
     * created.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;

    Application application;
    /**
     * (1000 * 60) * 15 = 900000 ms, so checks are 15 minutes apart.
     */
    private static long checkIntervalMillis = (1000 * 60) * 15;
    private Handler handler;
    private UpdatesBinder binder = new UpdatesBinder(this);
    private Runnable checkTask = new UpdatesCheckRunnable(this);

    public static void scheduleNotificationCheck(Context context) {
        AppLog.verbose("UpdatesService", "Scheduling notification check");
        SharedPreferences prefs =
                context.getSharedPreferences(
                        Application.getPreferencesName(context),
                        Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UpdatesServiceBroadcastReceiver.class);
        intent.setAction("com.gardano.matemate.NOTIFICATION_CHECK");

        PendingIntent alarmIntent =
                PendingIntent.getBroadcast(context, 98939, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        boolean alertsEnabled = prefs.getBoolean("service_alert_notifications_enabled", false);
        if (alertsEnabled) {
            AppLog.verbose("UpdatesService", "Scheduling alert check");
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device. set is one-shot, so the next alarm comes only from the following shutdown.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + checkIntervalMillis, alarmIntent);
        }
    }

    public static void startWithWakeLock(Context context, Intent i) {
        PowerManager.WakeLock wl = UpdatesService.getWakeLock(context);
        // The lock is held from here until shutdown releases it, covering the time before and
        // during the service's check.
        wl.acquire();

        context.startService(i);
    }

    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
            // With reference counting, each acquire needs its own release; shutdown releases one
            // count per call.
            wakeLock.setReferenceCounted(true);
        }

        return (wakeLock);
    }

    public final void shutdown() {
        AppLog.verbose("UpdatesService", "Shutting down update service");
        // Rescheduling before stopping keeps the chain going; with the preference off, no alarm is
        // set and the checks end.
        UpdatesService.scheduleNotificationCheck(this);

        // isHeld guards the release, since releasing a reference-counted lock with no count left
        // throws.
        if (UpdatesService.getWakeLock(this).isHeld())
            UpdatesService.getWakeLock(this).release();

        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLog.logLevel = 0;

        AppLog.verbose("UpdatesService", "Updates service creation");
        this.application = ((Application) getApplication());

        PreferenceHelper.clearCachedPreferences();
    }

    @Override
    public void onDestroy() {
        AppLog.verbose("UpdatesService", "Service Destroyed");
        super.onDestroy();

        try {
            // The process is ended once the service has been destroyed.
            int pid = Process.myPid();
            Process.killProcess(pid);
        } catch(Exception e) {
            AppLog.errorWithThrowable("UpdatesService", "Did not kill process", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.verbose("UpdatesService", "Checking for notifications");
        boolean checkNotifications =
                this
                        .getSharedPreferences(
                            Application.getPreferencesName(this),
                            Context.MODE_PRIVATE)
                        .getBoolean("service_alert_notifications_enabled", false);
        // The preference is read again on every start, so turning it off between alarms ends the
        // chain at the next alarm.
        if(checkNotifications) {
            // The handler is made on the first start, on the main thread where onStartCommand
            // runs. Removing before posting keeps at most one check pending.
            if(this.handler == null)
                this.handler = new Handler();
            this.handler.removeCallbacks(this.checkTask);
            this.handler.post(this.checkTask);
        } else {
            AppLog.verbose("UpdatesService", "Notification Disabled");
            this.shutdown();
        }

        // With START_NOT_STICKY, the system does not restart a killed service; only a new start
        // request runs it again.
        return START_NOT_STICKY;
    }
}
