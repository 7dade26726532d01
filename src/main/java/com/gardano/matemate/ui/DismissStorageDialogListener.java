/*
 * Cancel handler for the storage-change dialog 1007: it only dismisses the dialog, so the storage
 * path and bundle stay as they were.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class DismissStorageDialogListener implements DialogInterface.OnClickListener{
	private SettingsActivity activity;

	DismissStorageDialogListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int option) {
		dialog.dismiss();
	}
}
