/*
 * Closes the dialog and loads RootActivity's main content, but only when checkStorage returns
 * true; otherwise nothing further happens.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class DismissAndRefreshListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	DismissAndRefreshListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(activity.checkStorage()) {
			activity.loadMainContent();
		}
	}
}
