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
		// Hands the activity's startRunnable to handleCorruptMap, the same as
		// DismissAndSelectPathListener.
		activity.handleCorruptMap(activity.startRunnable);
	}
}
