/*
 * Dialog button handler that dismisses the dialog, marks the welcome as shown, and loads
 * RootActivity's main content only when checkStorage returns true.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

import com.gardano.matemate.storage.PreferenceHelper;

final class ClearDataConfirmListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	ClearDataConfirmListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PreferenceHelper.setWelcomeShown(activity.application);
        if(activity.checkStorage()) {
			activity.loadMainContent();
		}
	}
}
