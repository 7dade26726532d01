/*
 * Checkbox listener that, on a real change, tells SubwayArrivalService the new enabled state,
 * saves it in preferences, and passes a matching label to com.a.a.e.a.
 */
package com.gardano.matemate.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.CompoundButton;

import com.alexmorganbell.SubwayArrival.SubwayArrivalService;
import com.gardano.matemate.storage.PreferenceHelper;

final class SubwayTrackingToggleListener implements CompoundButton.OnCheckedChangeListener{
	private SettingsActivity activity;

	SubwayTrackingToggleListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// Comparing with the stored value keeps the listener idle when the box is set to what is
		// already saved, as when SettingsActivity.onCreate restores it.
		if(checked != PreferenceHelper.isTrackingEnabled(activity.application)) {
			Log.v("SettingsActivity", "Setting subwaytracking buttons: " + checked);
			// The service is started for both on and off; only the enabled extra tells which.
			Intent serviceIntent = new Intent(activity, SubwayArrivalService.class);
			serviceIntent.putExtra("ON", 5);
			serviceIntent.putExtra("enabled", checked);
			activity.startService(serviceIntent);
			PreferenceHelper.setTrackingEnabled(activity.application, checked);
	        
	        // analytics
	        if(checked){
		        com.a.a.e.a("Subway Tracking Enabled");
	        } else{
		        com.a.a.e.a("Subway Tracking Disabled");
	        }
		}
	}
}
