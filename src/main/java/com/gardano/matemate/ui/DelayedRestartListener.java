/*
 * Dismisses the dialog, then posts RootActivity's retryRunnable on a Handler bound to the calling
 * thread's looper, to run after 150 milliseconds.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;
import android.os.Handler;

final class DelayedRestartListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	DelayedRestartListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new Handler().postDelayed(activity.retryRunnable, 150);
	}
}
