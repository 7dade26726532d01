/*
 * Cancel handler for the subway-tracking dialog 1011 that only dismisses it, so the checkbox and
 * tracking preference stay as they were.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnClickListener{
	private SettingsActivity activity;

	SettingsCancelListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
