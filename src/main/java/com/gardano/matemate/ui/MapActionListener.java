/*
 * Dialog button handler that closes the dialog and then asks MapActivity to load its map.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class MapActionListener implements DialogInterface.OnClickListener {
	private MapActivity activity;

	MapActionListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.loadMap();
	}
}
