/*
 * Confirm handler for the storage-change dialog 1007: it turns the service off in preferences,
 * sends message 18 to the service, deletes the bundle, finishes RootActivity's single instance and
 * ends the app process.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;
import android.os.Message;

import com.gardano.matemate.storage.PreferenceHelper;

final class ConfirmStorageChangeListener implements DialogInterface.OnClickListener {
	private SettingsActivity activity;

	ConfirmStorageChangeListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
       dialog.dismiss();
       PreferenceHelper.setNoService(this.activity.application, true);
       this.activity.application.sendToService(Message.obtain(null, 18));
       this.activity.application.deleteBundle();
       RootActivity.getInstance().finish();
       // Kept last because nothing after it runs, so every state change above must already be
       // done.
       android.os.Process.killProcess(android.os.Process.myPid());
	}
}
