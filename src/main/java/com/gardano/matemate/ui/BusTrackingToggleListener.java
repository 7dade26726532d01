/*
 * Checkbox listener that saves the bus-tracking preference when the user changes it, and passes a
 * matching enabled or disabled label to com.a.a.e.a.
 */
package com.gardano.matemate.ui;

import android.util.Log;
import android.widget.CompoundButton;

import com.gardano.matemate.storage.PreferenceHelper;

final class BusTrackingToggleListener implements CompoundButton.OnCheckedChangeListener{
	private SettingsActivity activity;

	BusTrackingToggleListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// Acts only when the new state differs from the stored one, so a setChecked that restores
		// the saved value, as in SettingsActivity.onCreate, does nothing.
		if(checked != PreferenceHelper.isBusTrackingEnabled(activity.application)) {
			Log.v("SettingsActivity", "Setting bustracking buttons: " + checked);
	        
	        // analytics
	        if(checked){
		        com.a.a.e.a("Bus Tracking Enabled");
	        } else{
		        com.a.a.e.a("Bus Tracking Disabled");
	        }
		        
	        PreferenceHelper.setBusTrackingEnabled(activity.application, checked);
		}
	}
}
