/*
 * Runnable that, when run, asks RootActivity to show its error dialog with the bundle-update title
 * and error message strings.
 */
package com.gardano.matemate.ui;

import com.gardano.android.nycsubwaymap.R;

final class BundleUpdateErrorRunnable implements Runnable {
	private RootActivity activity;

	BundleUpdateErrorRunnable(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showErrorDialog(activity.getString(R.string.bundle_update_title), activity.getString(R.string.bundle_update_error_message));
	}
}
