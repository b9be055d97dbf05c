/*
 * Cancels the held toast, if one is set.
 */
package com.torsatra.liveness.utils;

import android.widget.Toast;

public final class ToastUtil {

	private static Toast toast;

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

}
