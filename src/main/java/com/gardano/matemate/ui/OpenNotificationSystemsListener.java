/*
 * Click handler that starts NotificationSystemsActivity from ServiceAlertActivity with an explicit
 * intent carrying no extras.
 */
package com.gardano.matemate.ui;

import android.content.Intent;
import android.view.View;

final class OpenNotificationSystemsListener implements View.OnClickListener {
	private ServiceAlertActivity activity;

	OpenNotificationSystemsListener(ServiceAlertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, NotificationSystemsActivity.class);
		activity.startActivity(intent);
	}
}
