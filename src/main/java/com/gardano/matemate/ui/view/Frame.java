/*
 * Holds one tutorial screen. It keeps the owning view, the asset path, the display time and a
 * bitmap that is decoded on demand. The display time arrives in seconds and is truncated to whole
 * milliseconds, so 1.5 becomes 1500.
 */
package com.gardano.matemate.ui.view;

import android.graphics.Bitmap;

import com.gardano.matemate.logging.AppLog;

final class Frame
{
	TutorialView view;
	long durationMillis;
	String path;
	Bitmap bitmap;
	
	Frame(TutorialView view, String path, double duration)
	{
		super();
		this.view = view;
		this.durationMillis = (long)(duration * 1000.0);
		this.path = path;
		AppLog.verbose("TutorialView", "Change frame millis: " + this.durationMillis);
		
	}
	
	
}
