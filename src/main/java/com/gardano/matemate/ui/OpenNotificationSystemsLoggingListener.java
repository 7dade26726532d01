/*
 * Click handler that starts NotificationSystemsActivity from ServiceAlertSystemsActivity with an
 * explicit intent carrying no extras, then writes a verbose log entry under the
 * ServiceAlertSystemsActivity tag.
 */
package com.gardano.matemate.ui;

import android.content.Intent;
import android.view.View;

import com.gardano.matemate.logging.AppLog;

final class OpenNotificationSystemsLoggingListener implements View.OnClickListener {
	private ServiceAlertSystemsActivity activity;

	OpenNotificationSystemsLoggingListener(ServiceAlertSystemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, NotificationSystemsActivity.class);
		activity.startActivity(intent);
		AppLog.verbose("ServiceAlertSystemsActivity", "Starting Activity");
	}
}
