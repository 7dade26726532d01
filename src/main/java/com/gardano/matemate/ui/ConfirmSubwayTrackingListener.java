/*
 * Confirm handler for the subway-tracking dialog 1011: it checks the tracking box, starts
 * SubwayArrivalService with enabled set to true, and saves the preference.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.CheckBox;

import com.alexmorganbell.SubwayArrival.SubwayArrivalService;
import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.storage.PreferenceHelper;

final class ConfirmSubwayTrackingListener implements DialogInterface.OnClickListener{
	private SettingsActivity activity;

	ConfirmSubwayTrackingListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Log.v("SettingsActivity", "Setting tracking buttons: true");
		((CheckBox) activity.findViewById(R.id.settings_tracking_checkbox)).setChecked(true);
		// The box is checked before the preference is saved, so when SubwayTrackingToggleListener
		// is attached it sees a change and itself starts the service and saves; the steps below
		// then do both again.
		Intent serviceIntent = new Intent(activity, SubwayArrivalService.class);
		serviceIntent.putExtra("ON", 5);
		serviceIntent.putExtra("enabled", true);
		activity.startService(serviceIntent);
		PreferenceHelper.setTrackingEnabled(activity.application, true);
	}
}
