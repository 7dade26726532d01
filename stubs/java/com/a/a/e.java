package com.a.a;

import java.util.Map;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the obfuscated analytics SDK the app reports sessions and events to. Only the
 * static calls the app makes are here; it logs them and sends nothing anywhere.
 */
public final class e {

	private static final String TAG = "Analytics";

	/** Starts a session with the given API key. */
	public static void a(Context context, String key) {
		Log.i(TAG, "session start (" + key + ") " + context.getClass().getName());
	}

	/** Ends the session the context started. */
	public static void a(Context context) {
		Log.i(TAG, "session end " + context.getClass().getName());
	}

	/** Logs an event. */
	public static void a(String event) {
		Log.i(TAG, "event " + event);
	}

	/** Logs an event with its parameters. */
	public static void a(String event, Map<String, String> parameters) {
		Log.i(TAG, "event " + event + " " + parameters);
	}
}
