/*
 * Static holder for the one camera used by liveness detection. openCamera picks and opens a
 * camera, attaches it to a surface and sets the display rotation. startPreview then picks sizes
 * near 640x480, installs a single frame buffer and schedules one autofocus, and stopPreview and
 * releaseCamera undo this. All state is static, so there is one camera per process. startPreview
 * does nothing unless openCamera has opened a camera first.
 */
package com.torsatra.liveness.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CameraHelper {

	public static int displayOrientation;
	/**
	 * Set by parseSupportedSizes. The picture-size pass runs last, so these fields hold its
	 * result.
	 */
	public static int previewWidth;
	public static int previewHeight;

	public static int previewFormat;

	private static boolean focusBusy;

	static Camera camera;

	private static String modelPrefix;

	/**
	 * Parses a list such as "1280x720,640x360,640x480". It keeps the first entry whose width is
	 * closest to 640. It then sets the height to 480 if any entry exactly 640 wide has height 480.
	 * Tracing that list: 1280x720 is taken first (diff 640), then 640x360 replaces it (diff 0).
	 * 640x480 ties and is not taken, but the height override gives 640x480. A width 1000 or more
	 * away from 640 is never chosen, which leaves 0x0 if no entry comes closer.
	 */
	private static void parseSupportedSizes(String str) {
		PreviewSize size;
		int minWidthDiff = 1000;
		int bestPreviewWidth = 0;
		int bestPreviewHeight = 0;
		String[] sizes = str.split(",");
		List<PreviewSize> supportedSizes = new ArrayList<PreviewSize>();
		int widthDiff;
		for (int i = 0; i < sizes.length; i++) {
			String[] sizeParts = sizes[i].split("x");

			widthDiff = Math.abs(Integer.parseInt(sizeParts[0]) - 640);

			if (minWidthDiff > widthDiff) {
				minWidthDiff = widthDiff;
				bestPreviewWidth = Integer.parseInt(sizeParts[0]);
				bestPreviewHeight = Integer.parseInt(sizeParts[1]);
			}

			if (widthDiff == 0) {
				size = new PreviewSize();
				size.width = Integer.parseInt(sizeParts[0]);
				size.height = Integer.parseInt(sizeParts[1]);
				supportedSizes.add(size);
			}
		}

		previewWidth = bestPreviewWidth;
		previewHeight = bestPreviewHeight;

		int sizeCount = supportedSizes.size();
		if (sizeCount > 0) {
			for (int i = 0; i < sizeCount; i++) {
				int height = supportedSizes.get(i).height;
				if (480 == height) {
					previewHeight = height;
				}
			}
		}
	}


	/**
	 * Opens the first front camera found. On the listed models, or when there is no front camera,
	 * it falls back to a back camera. Returns false when no camera opened, no surface was given
	 * or the preview display could not be set.
	 */
	public static boolean openCamera(Context context, SurfaceHolder surfaceHolder) {

		LogUtil.logError("打开摄像头");
		// 根据不同的平台获取指定的摄像头
		boolean canOpen = true;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// Cameras are checked in index order. A back camera met before any front camera is opened
		// at once when the fallback applies. The search stops at the first camera opened or
		// attempted.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
				try {
					LogUtil.logError("打开摄像头," + i);
					camera = Camera.open(i);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.logError("打开摄像头异常1," + e.getMessage());
				}
				break;
			} else {
				// modelPrefix is static, so a value set here persists across calls.
				if ((Build.MODEL.length() > 3) && (Build.MANUFACTURER.equalsIgnoreCase("huawei"))) {
					modelPrefix = Build.MODEL.substring(0, 3);
				}
				String model = Build.MODEL.replaceAll(" ", "");
				boolean ret = false;
				if (model.length() >= 6 && (Build.MANUFACTURER.equalsIgnoreCase("oppo")) && (model.equalsIgnoreCase("oppon1"))) {
					ret = true;
				}
				if (model.equalsIgnoreCase("MIX") || model.equalsIgnoreCase("MIX2") || hasFrontCamera() == false
						|| ret || model.equalsIgnoreCase("OPPON3") || model.equalsIgnoreCase("OPPON5207")
						|| model.equalsIgnoreCase("OPPON5209") || model.equalsIgnoreCase("OPPON5117")
						|| Build.MODEL.equals("ATH-TL00") || Build.MODEL.equals("ATH-UL00")
						|| Build.MODEL.equals("ATH-AL00") || Build.MODEL.equals("ATH AL00") || ("ATH".equals(modelPrefix))
						|| Build.MODEL.equals("N1T") || Build.MODEL.equals("20151129Q")
						|| (hasFrontCamera() == false && hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK))) {
					LogUtil.logError("设置后置摄像头");
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						try {
							// For the two models named here, camera index 1 is opened instead of
							// the current index.
							if (model.equalsIgnoreCase("MIX") || model.equalsIgnoreCase("MIX2")) {
								LogUtil.logError("打开摄像头后1");
								camera = Camera.open(1);
							} else {
								LogUtil.logError("打开摄像头后," + i);
								camera = Camera.open(i);
							}
							if (camera == null) {
								LogUtil.logError("打开摄像头mCamera=null");
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.logError("打开摄像头异常2," + e.getMessage());
						}
						break;
					}
				}
			}
		}

		if (camera != null && surfaceHolder != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				// 顺时针旋转角度
				int clockWiseDegree = 0;
				// 顺时针旋转一定角度后 正向图像 与 正向0度角时相比较而产生的图像偏转角度
				int angle = 0;
				// context must be an Activity. The cast throws otherwise, and only IOException is
				// caught here.
				int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
				switch (rotation) {
					case Surface.ROTATION_90:
						// 手机顺时针旋转90度
						clockWiseDegree = 90;
						break;
					case Surface.ROTATION_180:
						// 手机顺时针旋转180度
						clockWiseDegree = 180;
						break;
					case Surface.ROTATION_270:
						// 手机顺时针旋转270度
						clockWiseDegree = 270;
						break;
					case Surface.ROTATION_0:
						// 手机处于正向 ，没有偏转
						clockWiseDegree = 0;
						break;
				}
				// info still describes the chosen camera because the loop breaks right after
				// opening it. Example: a front camera with orientation 270 held upright (rotation
				// 0) gives (360 - 270) % 360 = 90. A back camera with orientation 90 held upright
				// gives (90 - 0 + 360) % 360 = 90.
				if (Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing) {
					// 前置摄像头要考虑镜像问题 补偿角度 = 360 - （摄像头预览图像自正角度 + 顺时针旋转角度） %360
					angle = (360 - (info.orientation + clockWiseDegree) % 360) % 360;
				} else {
					// 后置摄像头 补偿角度 = （摄像头预览图像自正角度 - 顺时针旋转角度） + 360） %360
					angle = (info.orientation - clockWiseDegree + 360) % 360;
				}
				camera.setDisplayOrientation(angle);
				displayOrientation = angle;
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil.logError("打开摄像头异常3," + e.getMessage());
				// A failed setPreviewDisplay releases the camera, so the next openCamera starts
				// from no camera.
				releaseCamera();
				canOpen = false;
			}
		} else {
			canOpen = false;
		}
		return canOpen;
	}

	/**
	 * 停止摄像
	 */
	public static void stopPreview() {
		if (camera == null) {
			return;
		}
		camera.stopPreview();
	}

	/**
	 * 释放摄像头及相关变量
	 */
	public static void releaseCamera() {
		// Callbacks are cleared before release so that no frame or error arrives for a released
		// camera. camera is set to null only when every step succeeds, which makes repeat calls
		// no-ops.
		if (camera == null) {
			return;
		}
		try {
			camera.stopPreview();
			camera.setPreviewCallbackWithBuffer(null);
			camera.setErrorCallback(null);
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		} catch (Exception e) {
			LogUtil.logError("停止摄像头异常," + e.getMessage());
		}
	}

	/**
	 * 开始预览，使用PreviewCallback接收数据回调< br>
	 * 3秒后自动对焦一次
	 */

	public static void startPreview(Camera.PreviewCallback callback, Camera.AutoFocusCallback focusCallback, Handler scheduledTaskManager) {

		if (camera == null) {
			LogUtil.logError("开始预览mCamera=null");
			return;
		}

		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();

			String str = parameters.get("preview-size-values");
			if (CheckUtil.isNotEmpty(str)) {
				parseSupportedSizes(str);
			}
			parameters.setPreviewSize(previewWidth, previewHeight);

			// The picture-size pass overwrites previewWidth and previewHeight. The preview size
			// already set keeps the first result, and the buffer below reads the size back from
			// the camera.
			str = parameters.get("picture-size-values");
			if (CheckUtil.isNotEmpty(str)) {
				parseSupportedSizes(str);
			}
			parameters.setPictureSize(previewWidth, previewHeight);
			camera.setParameters(parameters);
		}
		previewFormat = camera.getParameters().getPreviewFormat();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// One buffer of 1.5 bytes per pixel fits a YUV 4:2:0 frame; for example, 640x480 gives
		// 460800 bytes. With setPreviewCallbackWithBuffer, frames keep arriving only while the
		// callback hands the buffer back through addCallbackBuffer.
		byte[] bufferBt = new byte[(int) (size.height * size.width * 1.5d)];
		camera.addCallbackBuffer(bufferBt);
		camera.setPreviewCallbackWithBuffer(callback);
		camera.startPreview();
		AutoFocusTask autoFocusTask = new AutoFocusTask(focusCallback);
		final int AUTO_FOCUS_INTERVAL_MS = 3 * 1000;
		scheduledTaskManager.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
		LogUtil.logError("开始预览设置完毕");
	}

	/**
	 * Returns false below Gingerbread, where camera info by index is not available.
	 */
	private static boolean hasCameraFacing(int facing) {
		boolean ret = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			int num = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			int i = 0;
			while (i < num) {
				Camera.getCameraInfo(i, info);
				if (facing == info.facing) {
					ret = true;
					break;
				}
				i++;
			}
		}
		return ret;
	}

	private static boolean hasFrontCamera() {
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static boolean isFocusBusy() {
		return focusBusy;
	}

	public static void clearFocusBusy() {
		focusBusy = false;
	}

	public static final class PreviewSize {
		int height;
		int width;
	}

}
