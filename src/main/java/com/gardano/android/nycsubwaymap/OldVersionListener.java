package com.gardano.android.nycsubwaymap;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.gardano.matemate.logging.AppLog;

/**
 * Dialog button handler that records SHOWED_MESSAGE as true in the activity's preferences, then
 * posts a MapViewUpdater built with this listener to run 500 ms later on the current thread's
 * looper.
 */
final class OldVersionListener implements DialogInterface.OnClickListener {
    final NYCSubwayMap activity;

    OldVersionListener(NYCSubwayMap parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        SharedPreferences.Editor prefsEditor = activity.prefs.edit();
        prefsEditor.putBoolean("SHOWED_MESSAGE", true);
        // commit writes synchronously, so the flag is saved before the delayed work runs.
        prefsEditor.commit();
        AppLog.verbose("NYCMate-NYCSubwayMapActivity", "About to start old version");
        new Handler().postDelayed(new MapViewUpdater(this), 500);
    }
}
