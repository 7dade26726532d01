/*
 * Click handler for the bus-tracking label; it opens SettingsActivity dialog 1010, the
 * bus-tracking prompt built in onCreateDialog.
 */
package com.gardano.matemate.ui;

import android.view.View;

final class BusTrackingDialogClickListener implements View.OnClickListener {
	private SettingsActivity activity;

	BusTrackingDialogClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.showDialog(1010);
	}
}
