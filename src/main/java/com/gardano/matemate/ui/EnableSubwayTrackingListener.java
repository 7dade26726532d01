/*
 * Dialog button handler on RootActivity that marks the welcome as shown, enables tracking in
 * preferences, starts SubwayArrivalService with enabled set to true, then loads main content if
 * checkStorage passes.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.alexmorganbell.SubwayArrival.SubwayArrivalService;
import com.gardano.matemate.storage.PreferenceHelper;

final class EnableSubwayTrackingListener implements DialogInterface.OnClickListener {
	private RootActivity activity;

	EnableSubwayTrackingListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PreferenceHelper.setWelcomeShown(activity.application);
		PreferenceHelper.setTrackingEnabled(activity.application, true);
		Intent serviceIntent = new Intent(activity, SubwayArrivalService.class);
		serviceIntent.putExtra("ON", 5);
		serviceIntent.putExtra("enabled", true);
		// Unlike the settings listeners, this goes through SubwayArrivalService.start instead of
		// calling startService directly.
		SubwayArrivalService.start(activity, serviceIntent);
		if(activity.checkStorage()) {
			activity.loadMainContent();
		}
	}
}
