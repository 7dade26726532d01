/*
 * Click handler whose only job is to call ServiceAlertSystemsActivity.refreshSystems.
 */
package com.gardano.matemate.ui;

import android.view.View;

final class ServiceAlertSystemsActionListener implements View.OnClickListener {
	private ServiceAlertSystemsActivity activity;

	ServiceAlertSystemsActionListener(ServiceAlertSystemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.refreshSystems();
	}
}
