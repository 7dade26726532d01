/*
 * Runs UpdateCheckTask at most once per 24 hours and re-arms an alarm whenever the service is
 * destroyed. onCreate takes a partial wake lock and stops the service when the last check is
 * recent, the schedule database is missing, or isSubwayMap fails. onDestroy closes both databases,
 * replaces any pending alarm for UpdateCheckerBroadcastReciever, and releases the wake lock.
 */
package com.gardano.android.nycsubwaymap;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import com.gardano.matemate.logging.AppLog;

import java.util.GregorianCalendar;

public class UpdateCheckerService extends Service {

    private PowerManager.WakeLock wakeLock;

    /**
     * Tells onDestroy whether to count the next alarm from the stored check time or from now.
     */
    private boolean checkedRecently;

    LocalMapDatabase updateDatabase;

    ScheduleDatabase mapDatabase;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UpdateCheckerService");
        wakeLock.acquire();
        checkedRecently = false;
        try {
            SharedPreferences prefs = getSharedPreferences("com.gardano.android.nycmate.preferences", 0);
            long lastUpdateCheck = prefs.getLong("last_update_check", 0);
            // 86400000 ms is 24 hours; Math.abs makes a stored time in the future count as recent
            // too.
            if (Math.abs(System.currentTimeMillis() - lastUpdateCheck) <= 86400000L) {
                checkedRecently = true;
                // Each failed condition throws so that the single catch calls stopSelf.
                throw new Exception("It hasn't been a day yet");
            }
            if (!ScheduleDatabase.databaseExists(this)) {
                throw new Exception("Database doesn't exist");
            }
            mapDatabase = new ScheduleDatabase(this);
            if (!mapDatabase.isSubwayMap()) {
                throw new Exception("Database failed integrity check");
            }
            updateDatabase = new LocalMapDatabase(this);
            new UpdateCheckTask(this).execute(new Void[]{null});
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
        if (updateDatabase != null) {
            updateDatabase.close();
            updateDatabase = null;
        }
        if (mapDatabase != null) {
            mapDatabase.close();
            mapDatabase = null;
        }

        AppLog.debug("UpdateCheckerService", "UPDATE CHECKER SERVICE DESTROYED");
        Intent intent = new Intent(this, UpdateCheckerBroadcastReciever.class);

        PendingIntent sender = PendingIntent.getBroadcast(this,
                0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling the matching PendingIntent first leaves only the alarm set below.
        am.cancel(sender);

        // Schedule the next check 48 hours after the last check (or from now)
        GregorianCalendar c = new GregorianCalendar();
        // Example: a check stored 10 hours ago gives an alarm 38 hours from now; otherwise the
        // alarm is 48 hours from now.
        if (checkedRecently) {
            c.setTimeInMillis(getSharedPreferences("com.gardano.android.nycmate.preferences", 0).getLong("last_update_check", 0));
        }
        c.add(GregorianCalendar.HOUR, 48);
        am.set(AlarmManager.RTC_WAKEUP,
                c.getTimeInMillis(),
                sender);
        AppLog.debug("UpdateCheckerService", "Next update check alarm set");
        // Releases the lock taken in onCreate.
        wakeLock.release();
        super.onDestroy();

    }

}
