/*
 * Dialog button handler that finishes RootActivity without dismissing the dialog first.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class ExitAppListener implements DialogInterface.OnClickListener {
	 private RootActivity activity;

	 ExitAppListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
	}
}
