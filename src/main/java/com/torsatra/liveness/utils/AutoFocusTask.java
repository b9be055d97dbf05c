/*
 * Runnable that asks CameraHelper's shared camera to autofocus once. It skips the call when no
 * camera is open, no callback was given or focus is flagged busy.
 */
package com.torsatra.liveness.utils;

import android.hardware.Camera;

final class AutoFocusTask implements Runnable {

	final Camera.AutoFocusCallback callback;

	AutoFocusTask(Camera.AutoFocusCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		if ((CameraHelper.camera != null) && (callback != null) && (!CameraHelper.isFocusBusy())) {
			CameraHelper.camera.autoFocus(callback);
		}
	}
}
