/*
 * Closes the dialog, then calls RootActivity.loadTabs without the checkStorage test that
 * DismissAndRefreshListener applies.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class DismissAndStartListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	DismissAndStartListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.loadTabs();
	}
}
