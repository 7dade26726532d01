/*
 * Dialog handler that maps the chosen item index to a key of RootActivity.storageOptions, saves it
 * as the storage path and loads main content.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

import com.gardano.matemate.logging.AppLog;
import com.gardano.matemate.storage.PreferenceHelper;

final class StoragePathSelectListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	StoragePathSelectListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String selectedPath = null;
		int i=0;
		// Walks keys in the map's iteration order: with keys A, B, C, which 1 picks B; an index
		// past the end leaves the last key, and an empty map leaves null.
		for(String path: activity.storageOptions.keySet())
		{
			selectedPath = path;
			if(i == which) {
				break;
			}
			i++;
		}
		dialog.dismiss();
		if(selectedPath != null) {
			AppLog.verbose("RootActivity", "Selected path: " + selectedPath);
			PreferenceHelper.setStoragePath(activity.application, selectedPath);
			activity.loadMainContent();
		}
		// Runs whether or not a path was saved, so dialog 1008 is built afresh the next time it is
		// shown.
		activity.removeDialog(1008);
	}
}
