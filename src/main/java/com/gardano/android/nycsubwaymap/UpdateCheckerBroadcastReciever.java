/*
 * Starts UpdateCheckerService when this broadcast arrives, unless VersionCheck.supportsSdkInt() is
 * true; if that check throws, the error is logged and the service is still started.
 */
package com.gardano.android.nycsubwaymap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardano.matemate.VersionCheck;
import com.gardano.matemate.logging.AppLog;

public class UpdateCheckerBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (VersionCheck.supportsSdkInt())
                return;
        } catch (Exception e) {
            AppLog.logError("UpdateCheckerBroadcastReciever", "USING OLD APP");
        }

        Intent i = new Intent(context, UpdateCheckerService.class);
        context.startService(i);


    }

}
