/*
 * Dialog button handler that closes the dialog and then runs the activity's pendingRunnable 150 ms
 * later, on a Handler bound to the current thread's looper.
 */
package com.gardano.android.nycsubwaymap;

import android.content.DialogInterface;
import android.os.Handler;

final class DismissListener implements DialogInterface.OnClickListener {
    private NYCSubwayMap activity;

    DismissListener(NYCSubwayMap parentActivity) {
        this.activity = parentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        new Handler().postDelayed(activity.pendingRunnable, 150L);
    }
}
