package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class DismissAndApplyPathListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	DismissAndApplyPathListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Posts the activity's startRunnable, which starts the bundle update, the same as
		// DismissAndSelectPathListener.
		activity.postRunnable(activity.startRunnable);
	}
}
