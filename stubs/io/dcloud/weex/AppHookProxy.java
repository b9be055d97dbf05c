/* Stand-in for DCloud's uni-app SDK: the app hook that the runtime calls when the app starts. */
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
