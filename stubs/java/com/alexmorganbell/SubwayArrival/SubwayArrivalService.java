package com.alexmorganbell.SubwayArrival;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the third-party subway-arrival tracking service. It starts when asked and keeps
 * the enabled state it was last given (extra "enabled"); it tracks nothing.
 */
public class SubwayArrivalService extends Service {

	private static boolean enabled;

	/** Starts the service with the given intent. */
	public static void start(Context context, Intent intent) {
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			enabled = intent.getBooleanExtra("enabled", enabled);
			Log.i("SubwayArrivalService", "command " + intent.getIntExtra("ON", 0) + ", enabled " + enabled);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
