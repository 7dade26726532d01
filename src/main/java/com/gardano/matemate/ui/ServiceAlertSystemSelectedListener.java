/*
 * List item handler that opens ServiceAlertActivity for the clicked system, passed in the
 * EXTRA_SERVICE_ALERT_SYSTEM extra.
 */
package com.gardano.matemate.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ServiceAlertSystemSelectedListener implements AdapterView.OnItemClickListener {
	private ServiceAlertSystemsActivity activity;

	ServiceAlertSystemSelectedListener(ServiceAlertSystemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The system comes from the row view's tag, not the position; a non-String tag throws
		// ClassCastException and a null tag is passed on as null.
		String selectedSystem = (String) view.getTag();
		Intent intent = new Intent(activity, ServiceAlertActivity.class);
		intent.putExtra("com.gardano.matemate.EXTRA_SERVICE_ALERT_SYSTEM", selectedSystem);
		activity.startActivity(intent);
	}
}
