/*
 * Runnable that, when run, makes RootActivity show its update progress.
 */
package com.gardano.matemate.ui;

final class RootInitRunnable implements Runnable {
	private RootActivity activity;

	RootInitRunnable(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showUpdateProgress();
	}
}
