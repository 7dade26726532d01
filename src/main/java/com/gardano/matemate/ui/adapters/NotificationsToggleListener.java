/*
 * Handles the master notifications checkbox. It persists the new value and mirrors it into the
 * adapter so getCount changes. It then reschedules the notification check with the adapter's
 * context and refreshes the list so the service rows appear or disappear. The flag must be updated
 * before notifyDataSetChanged, or the list would be rebuilt with the old count.
 */
package com.gardano.matemate.ui.adapters;

import android.widget.CompoundButton;

import com.gardano.matemate.Application;
import com.gardano.matemate.service.UpdatesService;
import com.gardano.matemate.storage.PreferenceHelper;

final class NotificationsToggleListener implements CompoundButton.OnCheckedChangeListener {

	private NotificationsSettingsAdapter adapter;

	NotificationsToggleListener(NotificationsSettingsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean newValue) {
		PreferenceHelper.setServiceAlertNotificationsEnabled(Application.getInstance(), newValue);
		adapter.notificationsEnabled = newValue;
		UpdatesService.scheduleNotificationCheck(adapter.context);
		adapter.notifyDataSetChanged();
	}
}
