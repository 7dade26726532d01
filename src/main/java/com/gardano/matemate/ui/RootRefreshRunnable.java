/*
 * Runnable that loads RootActivity's main content only when checkStorage returns true.
 */
package com.gardano.matemate.ui;

final class RootRefreshRunnable implements Runnable {
	private RootActivity activity;

	RootRefreshRunnable(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(activity.checkStorage()) {
			activity.loadMainContent();
		}
	}
}
