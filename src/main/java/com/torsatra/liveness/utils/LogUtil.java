/*
 * Both methods log under one fixed tag, and only while debugEnabled is true; it starts false.
 */
package com.torsatra.liveness.utils;

import android.util.Log;

public final class LogUtil {

	private static boolean debugEnabled = false;

	public static void logInfo(String str) {
		if (debugEnabled) {
			Log.i("LiveNessApp", str);
		}
	}

	public static void logError(String str) {
		if (debugEnabled) {
			Log.e("LiveNessApp", str);
		}
	}

}
