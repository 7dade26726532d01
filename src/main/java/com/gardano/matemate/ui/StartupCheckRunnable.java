/*
 * Startup decision: show dialog 1009 if the tutorial was shown but content is not ready, else
 * dialog 1003 when the bundle download's versions differ, else load the tabs.
 */
package com.gardano.matemate.ui;

import com.gardano.matemate.data.database.download.Download;

final class StartupCheckRunnable implements Runnable {
	private RootActivity activity;

	StartupCheckRunnable(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
    	if(RootActivity.tutorialShown && !activity.contentReady) {
    		activity.showDialog(1009);
    	} else {
	        boolean newBundle = false;
	        Download bundleDownload = Download.findByDownloadType(activity.application.getDownloadHelper(), "bundle");
	        if(bundleDownload != null) {
	        	// Versions are compared for inequality only: available 5 with downloaded 4 gives
	        	// true, and so would 3 with 4; a missing bundle record leaves false and the tabs
	        	// load.
	        	newBundle = bundleDownload.getAvailableVersionNumber() != bundleDownload.getDownloadedVersionNumber();
	        }
	        
	    	if (newBundle){
	    		activity.showDialog(1003);
	    	} else {
	    		activity.loadTabs();
	    	}
    	}
	}
}
