/*
 * Confirm handler on RootActivity that turns the service off in preferences, sends message 17 to
 * the service, deletes the bundle, finishes the activity and ends the process.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;
import android.os.Message;

import com.gardano.matemate.storage.PreferenceHelper;

final class KillProcessConfirmListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	KillProcessConfirmListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PreferenceHelper.setNoService(this.activity.application, true);
        this.activity.application.sendToService(Message.obtain(null, 17));
        this.activity.application.deleteBundle();
        activity.finish();
        // Runs last because the process ends here; each step above must be finished before it.
        android.os.Process.killProcess(android.os.Process.myPid());
	}
}
