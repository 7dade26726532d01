/*
 * Click handler whose only job is to make ServiceAlertActivity refresh its alerts.
 */
package com.gardano.matemate.ui;

import android.view.View;

final class ServiceAlertActionListener implements View.OnClickListener {
	private ServiceAlertActivity activity;

	ServiceAlertActionListener(ServiceAlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.refreshAlerts();
	}
}
