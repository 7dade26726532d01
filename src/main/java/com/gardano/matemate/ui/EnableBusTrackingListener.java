/*
 * Confirm handler for the bus-tracking dialog 1010: it checks the bus-tracking box and saves the
 * preference as enabled.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.CheckBox;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.storage.PreferenceHelper;

final class EnableBusTrackingListener implements DialogInterface.OnClickListener {
	
	private SettingsActivity activity;
	
	EnableBusTrackingListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Log.v("SettingsActivity", "Setting tracking buttons: true");
		((CheckBox) activity.findViewById(R.id.settings_bus_tracking_checkbox)).setChecked(true);
		// Checking the box first fires BusTrackingToggleListener while the stored value is still
		// off, so that listener already saves it; this write repeats the same value.
		PreferenceHelper.setBusTrackingEnabled(activity.application, true);
	}
}
