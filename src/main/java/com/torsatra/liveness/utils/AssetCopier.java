/*
 * Copies two bundled asset files, keeping their names, into a data directory so they can be opened
 * by file path. copyModelFiles is the entry point, and copyAsset does the copy only when the
 * target file is absent. Failures are printed and swallowed.
 */
package com.torsatra.liveness.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class AssetCopier {
	static String modelFileName = "model.bin";
	static String faceCascadeFileName = "haarcascade_frontalface_alt2.xml";

	private static void copyAsset(Context context, String assetName, String path, String fileName) {
		String outFileName = path + "/" + fileName;
		File filePath = new File(path);

		// mkdir creates only the last directory level, so the parent of path must already exist.
		if (!filePath.exists()) {
			filePath.mkdir();
		}

		try {
			boolean ret = new File(outFileName).exists();
			// An existing file is never overwritten, so a changed asset is not refreshed until the
			// old copy is deleted.
			if (!ret) {
				try (InputStream inputStream = context.getResources().getAssets().open(assetName);
					 FileOutputStream fileOutputStream = new FileOutputStream(outFileName)) {
					byte[] bytes = new byte[7168];
					while (true) {
						int len = inputStream.read(bytes);
						// read returns -1 at the end of the stream, which ends the loop.
						if (len <= 0) {
							break;
						}
						fileOutputStream.write(bytes, 0, len);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false both when the file is absent and when the check throws.
	 */
	public static boolean fileExists(String fileName) {
		boolean ret = false;
		try {
			ret = new File(fileName).exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	public static void copyModelFiles(Context context, String dataDir) {
		copyAsset(context, faceCascadeFileName, dataDir, faceCascadeFileName);
		copyAsset(context, modelFileName, dataDir, modelFileName);
	}
}
