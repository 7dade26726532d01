/*
 * Click handler for the storage label; it opens dialog 1007, the storage-change prompt built in
 * SettingsActivity.onCreateDialog.
 */
package com.gardano.matemate.ui;

import android.view.View;

final class StorageDialogClickListener implements View.OnClickListener {
	private SettingsActivity activity;

	StorageDialogClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.showDialog(1007);
	}
}
