/*
 * Turns raw camera preview frames into images. Both frame methods share one pipeline: the YUV data
 * is compressed to JPEG, decoded into an ARGB bitmap and rotated. The result is then either saved
 * as a file or cropped around a face and Base64-encoded. Any exception makes either method return
 * an empty string instead of throwing.
 */
package com.torsatra.liveness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtil {

    /**
     * rawData must match imageType and the width x height size, as YuvImage expects.
     */
    public static String saveFrameAsJpeg(Context context, byte[] rawData, int width, int height, int imageType, int angle, String fileName) {
        try {
            YuvImage yuvImage = new YuvImage(rawData, imageType, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            byte[] newData = baos.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bm = BitmapFactory.decodeByteArray(newData, 0, newData.length, options);
            Bitmap bitmapScale = Bitmap.createScaledBitmap(bm, width, height, true);

            // 保存图片
            Matrix m = new Matrix();

            // 90 and 270 are swapped and other angles are used as given; for example, angle 90
            // rotates the bitmap by 270.
            switch (angle) {
                case 270: {
                    m.postRotate(90);
                    break;
                }
                case 90: {
                    m.postRotate(270);
                    break;
                }
                default: {
                    m.postRotate(angle);
                    break;
                }
            }

            // Rotating by 90 or 270 yields a bitmap with width and height swapped, so 640x480
            // becomes 480x640.
            Bitmap bitmap = Bitmap.createBitmap(bitmapScale, 0, 0, width, height, m, true);

            // The file goes to the app's files directory as fileName followed by "detect.jpg".
            // Opening the stream replaces any earlier content of that file.
            File f = new File(context.getFilesDir(), fileName + "detect.jpg");
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.close();
            baos.close();
            bm.recycle();
            bitmapScale.recycle();
            bitmap.recycle();
            return f.getAbsolutePath();
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * faceRectDatas must hold at least five ints. Index 0 is not read; indexes 1 to 4 are the x,
     * y, width and height of the face in the rotated image.
     */
    public static String cropFaceBase64(byte[] rawData, int width, int height, int imageType, int angle, int[] faceRectDatas) {

        try {
            YuvImage yuvImage = new YuvImage(rawData, imageType, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
            byte[] newData = baos.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = BitmapFactory.decodeByteArray(newData, 0, newData.length, options);
            Bitmap bitmapScale = Bitmap.createScaledBitmap(bm, width, height, true);

            Matrix m = new Matrix();
            switch (angle) {
                case 270: {
                    m.postRotate(90);
                    break;
                }
                case 90: {
                    m.postRotate(270);
                    break;
                }
                default: {
                    m.postRotate(angle);
                    break;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(bitmapScale, 0, 0, width, height, m, true);

            int faceX = faceRectDatas[1];
            int faceY = faceRectDatas[2];
            int faceWidth = faceRectDatas[3];
            int faceHeight = faceRectDatas[4];

            // The crop widens the face box by 30% and makes it 70% taller. It is centred
            // horizontally and shifted up by a fifth of the added height. A 100x100 face at
            // (200,150) gives a 130x170 crop at (185,101): cropX = 200 - 15, and cropY = 150 - 35
            // - 14.
            int cropWidth = (int) (faceWidth * 0.3) + faceWidth;
            int cropHeight = (int) (faceHeight * 0.7) + faceHeight;
            int cropX = faceX - ((cropWidth - faceWidth) / 2);
            int cropY = faceY - ((cropHeight - faceHeight) / 2) - ((int) ((cropHeight - faceHeight) * 0.2));

            // If the crop reaches past the bitmap edges, createBitmap throws and the method
            // returns an empty string.
            Bitmap faceBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight, null, false);

            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            // Quality 70 gives a smaller result than the 100 used for saved files. NO_WRAP keeps
            // the Base64 text on one line.
            faceBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bOut);
            byte[] bytes = bOut.toByteArray();
            String returnValue = Base64.encodeToString(bytes, Base64.NO_WRAP);

            // 关闭流
            bOut.close();
            baos.close();
            bm.recycle();
            bitmapScale.recycle();
            bitmap.recycle();

            return returnValue;
        } catch (Exception e) {

        }

        return "";

    }

    /**
     * 同步方法得到应用包名
     */
    public static synchronized String getAppPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
