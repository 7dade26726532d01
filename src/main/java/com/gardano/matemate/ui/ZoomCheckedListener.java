/*
 * Checkbox listener that saves every zoom change to preferences with no comparison to the stored
 * value, so setting the box to its saved state writes it again.
 */
package com.gardano.matemate.ui;

import android.util.Log;
import android.widget.CompoundButton;

import com.gardano.matemate.storage.PreferenceHelper;

final class ZoomCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private SettingsActivity activity;

	ZoomCheckedListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		Log.v("SettingsActivity", "Setting zoom buttons: " + checked);
		PreferenceHelper.setZoomEnabled(activity.application, checked);
	}
}
