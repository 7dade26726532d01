/*
 * Receives the alarm set by UpdatesService.scheduleNotificationCheck and starts UpdatesService
 * under the wake lock, which keeps the device awake until the service's shutdown releases it.
 */
package com.gardano.matemate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdatesServiceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("UpdatesServiceBroadcastReceiver", "Notification triggered");

        Intent serviceIntent = new Intent(context, UpdatesService.class);
        serviceIntent.putExtra("com.gardano.matemate.NOTIFICATION_CHECK", true);
        UpdatesService.startWithWakeLock(context, serviceIntent);
    }
}
