/*
 * Gates every log call on one shared flag, so nothing is written until startLogging and after
 * stopLogging. Each method passes its arguments unchanged to the matching android.util.Log level.
 */
package com.syromex.advertising.apps.android.baseutils.logging;

import android.util.Log;

/**
 * Writes to <code>android.util.Log</code> only while local logging is enabled; it is off at start.
 */
public final class Logger {

	/**
	 * Volatile, so a change made on one thread is seen by log calls on background threads.
	 */
	private static volatile boolean localLogging = false;

	private Logger() {
	}

	public static boolean isLocalLoggingEnabled() {
		return localLogging;
	}

	public static void startLogging() {
		localLogging = true;
	}

	public static void stopLogging() {
		localLogging = false;
	}

	public static void d(String tag, String msg) {
		if (localLogging) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (localLogging) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (localLogging) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (localLogging) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (localLogging) {
			Log.e(tag, msg, tr);
		}
	}
}
