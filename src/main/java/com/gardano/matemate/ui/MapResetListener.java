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
		// Status is reset to 0 and refreshed, then RootActivity's tabs are refreshed through its
		// single instance.
		activity.serviceStatus.setStatus(0);
		activity.serviceStatus.refresh();
		RootActivity.getInstance().refreshTabs();
	}
}
