/*
 * Registers LivenessWXModule with the Weex engine when the host application is created, so pages
 * can call it by the module name. Registration errors are only printed.
 */
package com.torsatra.liveness.uniapp;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class LivenessAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerModule("shumailiveness", LivenessWXModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
