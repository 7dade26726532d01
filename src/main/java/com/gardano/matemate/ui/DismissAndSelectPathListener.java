/*
 * Dialog button handler that closes the dialog first, so it is gone before RootActivity's
 * startRunnable is handed to postRunnable.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class DismissAndSelectPathListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	DismissAndSelectPathListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Same action as DismissAndApplyPathListener: dismiss, then post
		// startRunnable.
		activity.postRunnable(activity.startRunnable);
	}
}
