/*
 * Static front end to android.util.Log that forwards each call only when its priority is at or
 * above the shared logLevel. For example, setting logLevel to Log.INFO silences verbose and debug
 * output throughout the app while info and error calls still go through.
 */
package com.gardano.matemate.logging;

import android.util.Log;

public final class AppLog {

	public static int logLevel = Log.VERBOSE;

	public static void debug(String tag, String msg) {
		if (logLevel <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void verboseWithThrowable(String tag, String msg, Throwable t) {
		if (logLevel <= Log.VERBOSE) {
			Log.v(tag,msg,t);
		}
	}

	public static void verbose(String tag, String msg) {
		if (logLevel <= Log.VERBOSE) {
			Log.v(tag,msg);
		}
	}

	public static void errorWithThrowable(String tag, String msg, Throwable t) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag,msg,t);
		}
	}

	public static void info(String tag, String msg) {
		if (logLevel <= Log.INFO) {
			Log.i(tag,msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag,msg);
		}
	}

}
