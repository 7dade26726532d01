/*
 * Cancel handler for the bus-tracking dialog 1010 that only dismisses it, leaving the bus-tracking
 * checkbox and preference unchanged.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class SettingsDismissListener implements DialogInterface.OnClickListener{
	private SettingsActivity activity;

	SettingsDismissListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
