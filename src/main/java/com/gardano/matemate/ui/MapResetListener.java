package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class MapResetListener implements DialogInterface.OnClickListener {
	private MapActivity activity;

	MapResetListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The downloaded version is reset to 0 and saved, then RootActivity's tabs are refreshed through its
		// single instance.
		activity.serviceStatus.setDownloadedVersionNumber(0);
		activity.serviceStatus.save();
		RootActivity.getInstance().refreshTabs();
	}
}
