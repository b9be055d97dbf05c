/* Stand-in for DCloud's uni-app SDK: logging, to android.util.Log. */
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public class UniLogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
