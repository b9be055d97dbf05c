/*
 * Holds the path of the live_data directory under the app's files directory. init must run before
 * getDataDir gives a usable path.
 */
package com.torsatra.liveness.utils;

import android.content.Context;

import java.io.File;

public final class DataDirUtil {
	private static Context appContext;
	public static String dataDir = "";

	public static void init(Context context) {
		appContext = context;
		dataDir = context.getFilesDir().getAbsolutePath() + File.separator + "/live_data";
	}

	public static String getDataDir() {
		return dataDir;
	}

}
