/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to.
 */
package com.gardano.matemate.ui;

import android.content.DialogInterface;

final class DismissOnlyListener implements DialogInterface.OnClickListener{
	private RootActivity activity;

	DismissOnlyListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
