/* Stand-in for DCloud's uni-app SDK: the module base; the host sets the instance it runs in. */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

public abstract class UniModule {
    public WXSDKInstance mUniSDKInstance;
}
