/* Stand-in for DCloud's uni-app SDK: a colour string such as "#FF5722" to its int. */
package io.dcloud.feature.uniapp.utils;

import android.graphics.Color;

public class UniResourceUtils {
    public static int getColor(String color) {
        return Color.parseColor(color);
    }
}
