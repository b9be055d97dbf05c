/*
 * Converts 140 dp to pixels for the current screen, truncating the result; at density 3.0 that is
 * 420.
 */
package com.torsatra.liveness.utils;

import android.content.Context;
import android.util.TypedValue;

public final class DensityUtil {
    public static int dp140ToPx(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, context.getResources().getDisplayMetrics());
    }
}
