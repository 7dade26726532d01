/*
 * Click handler for the subway-tracking label; it opens dialog 1011, the subway-tracking prompt
 * built in SettingsActivity.onCreateDialog.
 */
package com.gardano.matemate.ui;

import android.view.View;

final class SubwayTrackingDialogClickListener implements View.OnClickListener {
	private SettingsActivity activity;

	SubwayTrackingDialogClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.showDialog(1011);
	}
}
