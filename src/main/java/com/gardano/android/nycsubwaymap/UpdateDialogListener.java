package com.gardano.android.nycsubwaymap;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * Dialog button handler that dismisses the dialog, clears the app's preferences through
 * PrefHelper, and then runs the activity's pendingRunnable 150 ms later on the current thread's
 * looper.
 */
final class UpdateDialogListener implements DialogInterface.OnClickListener {
    private NYCSubwayMap activity;

    UpdateDialogListener(NYCSubwayMap parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        PrefHelper.clearPreferences(activity);
        new Handler().postDelayed(activity.pendingRunnable, 150L);
    }
}
