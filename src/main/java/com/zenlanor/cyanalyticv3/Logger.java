/*
 * Writes info and error lines to the Android log under one fixed tag, and drops all of them while
 * the static enabled flag is false.
 */
package com.zenlanor.cyanalyticv3;

import android.util.Log;

final class Logger {
	public static boolean enabled = true;

	public static void logInfo(String msg) {
		String tag = "CYAnalytic";
		if (enabled)
			Log.i(tag, msg);
	}

	public static void logError(String msg) {
		String tag = "CYAnalytic";
		if (enabled)
			Log.e(tag, msg);
	}
}
