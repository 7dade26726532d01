/*
 * List item handler that opens NotificationsActivity for the clicked system, taken from the row
 * view's tag and passed as EXTRA_SERVICE_ALERT_SYSTEM.
 */
package com.gardano.matemate.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class SystemSelectedListener implements AdapterView.OnItemClickListener {
	private NotificationSystemsActivity activity;

	SystemSelectedListener(NotificationSystemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		String ungroupable = (String) view.getTag();
		// Rows with a null tag open nothing; a non-String tag throws ClassCastException at the
		// cast above.
		if(ungroupable != null) {
			Intent intent = new Intent(activity, NotificationsActivity.class);
			intent.putExtra("com.gardano.matemate.EXTRA_SERVICE_ALERT_SYSTEM", ungroupable);
			activity.startActivity(intent);
		}
	}
}
