/*
 * Closes the dialog, then calls RootActivity.loadTabs directly; the same two steps as
 * DismissAndStartListener.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class DismissAndInitListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	DismissAndInitListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.loadTabs();
	}
}
