/*
 * Starts DataManagerService on any broadcast the receiver gets, passing the broadcast's action as
 * an extra. The start request reaches onStartCommand, which re-checks the download queue. If
 * starting the service throws, the receiver ends its own process instead.
 */
package com.gardano.matemate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class DataManagerServiceBroadcastReciever
        extends BroadcastReceiver {

    private String action;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            this.action = intent.getAction();
            Intent serviceIntent = new Intent(context, DataManagerService.class);
            serviceIntent.putExtra("com.gardano.matemate.EXTRA_BROADCAST_ACTION", this.action);
            context.startService(serviceIntent);
        } catch (Exception e) {
            try {
                int pid = Process.myPid();
                Process.killProcess(pid);
                System.exit(1);
            } catch (Exception err) {

            }
        }
    }

}
