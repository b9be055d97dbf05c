/*
 * Stand-in for the native liveness engine, which reads model.bin and the face cascade and can't be
 * had here. It starts only when both files are in the data folder. A face is found in an NV21 frame
 * whose luma has contrast, its box a centred square on the upright image; an action counts as done
 * when the luma moved against the frame before. The same rule serves every action code.
 */
package com.torsatra.liveness.engine;

import android.graphics.ImageFormat;

import com.torsatra.liveness.utils.AssetCopier;

import java.util.Arrays;

public class LivenessEngine {
    private static final int MIN_LUMA_SPREAD = 40;
    private static final int MIN_MEAN_MOVEMENT = 8;
    private static final int SAMPLE_STEP = 4;

    private byte[] lastLuma;

    public boolean init(String dataDir) {
        return AssetCopier.fileExists(dataDir + "/model.bin")
                && AssetCopier.fileExists(dataDir + "/haarcascade_frontalface_alt2.xml");
    }

    /**
     * Returns {found, x, y, width, height}, found 1 or 0, the box on the frame turned upright by
     * orientation.
     */
    public int[] detectFace(byte[] frame, int width, int height, int format, int orientation) {
        int min = 255;
        int max = 0;
        for (int i = 0; format == ImageFormat.NV21 && i < width * height; i += SAMPLE_STEP) {
            min = Math.min(min, frame[i] & 0xff);
            max = Math.max(max, frame[i] & 0xff);
        }
        if (max - min <= MIN_LUMA_SPREAD) {
            return new int[]{0, 0, 0, 0, 0};
        }
        boolean turned = orientation == 90 || orientation == 270;
        int uprightWidth = turned ? height : width;
        int uprightHeight = turned ? width : height;
        int size = Math.min(uprightWidth, uprightHeight) / 2;
        return new int[]{1, (uprightWidth - size) / 2, (uprightHeight - size) / 2, size, size};
    }

    public boolean detectAction(int action, byte[] frame, int width, int height, int format, int orientation) {
        byte[] before = lastLuma;
        lastLuma = Arrays.copyOf(frame, width * height);
        if (before == null || format != ImageFormat.NV21) {
            return false;
        }
        long movement = 0;
        for (int i = 0; i < lastLuma.length; i += SAMPLE_STEP) {
            movement += Math.abs((lastLuma[i] & 0xff) - (before[i] & 0xff));
        }
        return movement / (lastLuma.length / SAMPLE_STEP) > MIN_MEAN_MOVEMENT;
    }
}
