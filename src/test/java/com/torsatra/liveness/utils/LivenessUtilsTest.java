/*
 * Checks two liveness helpers under Robolectric. LivenessConfig must build its action order from
 * the configured sequence, shuffled and cut to the configured count. CameraHelper.startPreview
 * must pick 640x480 from the offered sizes and set it both in its own fields and in the camera's
 * parameters.
 */
package com.torsatra.liveness.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LivenessUtilsTest {

    @Test
    public void actionOrderIsCutToActionsNumAndShuffledWithinTheSameCodes() {
        // The spaces are dropped, so the four codes 1, 2, 7 and 9 come out.
        LivenessConfig.setActionSequence(" 12 79");
        // A count of -1 keeps every code.
        LivenessConfig.setActionsNum("-1");
        int[] all = LivenessConfig.getActionOrder();
        // The order is sorted before comparing because it comes back shuffled.
        Arrays.sort(all);
        assertArrayEquals(new int[]{1, 2, 7, 9}, all);

        LivenessConfig.setActionsNum("2");
        assertEquals(2, LivenessConfig.getActionOrder().length);

        // A count above the four available codes is capped at four.
        LivenessConfig.setActionsNum("9");
        assertEquals(4, LivenessConfig.getActionOrder().length);
    }

    @Test
    public void previewSizeIsTheOneClosestTo640WidePreferring480High() {
        // The static field is set by hand so that startPreview works on Robolectric's camera 0.
        CameraHelper.camera = Camera.open(0);
        Camera.Parameters parameters = CameraHelper.camera.getParameters();
        // Two offered sizes are 640 wide, and the test expects 640x480 to be chosen over 640x360.
        parameters.set("preview-size-values", "1280x720,640x360,640x480,352x288");
        parameters.set("picture-size-values", "1920x1080,640x360,640x480");
        CameraHelper.camera.setParameters(parameters);

        CameraHelper.startPreview(null, null, new Handler(Looper.getMainLooper()));

        assertEquals(640, CameraHelper.previewWidth);
        assertEquals(480, CameraHelper.previewHeight);
        Camera.Size size = CameraHelper.camera.getParameters().getPreviewSize();
        assertEquals(640, size.width);
        assertEquals(480, size.height);
    }
}
