/*
 * Dialog button handler that records the SHOWED_MESSAGE flag in SDKSelectorActivity's preferences
 * and then starts the older app flow.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SdkMessageAcknowledgeListener implements DialogInterface.OnClickListener {
	private SDKSelectorActivity activity;

	SdkMessageAcknowledgeListener(SDKSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		SharedPreferences.Editor edit = activity.prefs.edit();
       	edit.putBoolean("SHOWED_MESSAGE", true);
       	// commit writes synchronously, so the flag is stored before startOldApp runs.
       	edit.commit();
		activity.startOldApp();
	}
}
