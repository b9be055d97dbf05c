/*
 * Bridges a JS page to the native liveness screen. detect reads options from the page's JSON,
 * packs them into a Bundle and starts LivenessMainActivity for a result. onActivityResult later
 * turns that result back into JSON and passes it to the callback that detect stored. The stored
 * callback is the only state that links the two calls, so detect must run first. A second detect
 * made before a result arrives replaces the earlier callback.
 */
package com.torsatra.liveness.uniapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torsatra.liveness.LivenessMainActivity;
import com.torsatra.liveness.utils.LogUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

/**
 *
 * 活体检测组件
 *
 */
public class LivenessWXModule extends WXSDKEngine.DestroyableModule {

    private final static String TAG = "SDK";

    /**
     * Request code that onActivityResult checks so it can ignore results from other activities.
     */
    private final static int START_LIVE_DETECT = 99;

    private JSCallback mJsCallback;

    /**
     * Keys looked up in the page's parameter object.
     */
    public String CONTENT = "content";
    public String ACTIONS = "actions";
    public String ACTIONSNUM = "actionsNum";
    public String SINGLEACTIONDETECTTIME = "singleActionDectTime";
    public String BIZ_DATA = "bizData";

    @JSMethod(uiThread = true)
    public void detect(JSONObject paramObj, JSCallback jsCallback) {
        // Starting an activity for a result needs an Activity context. With any other context
        // nothing starts and the callback is never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            mJsCallback = jsCallback;
            LogUtil.logError("content: " + paramObj.getString(CONTENT));
            String actions = paramObj.getString(ACTIONS);
            String actionsNum = paramObj.getString(ACTIONSNUM);
            String singleActionDectTime = paramObj.getString(SINGLEACTIONDETECTTIME);
            JSONObject bizData = paramObj.getJSONObject(BIZ_DATA);
            Intent intent = new Intent(mWXSDKInstance.getContext(), LivenessMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("actions", actions);
            bundle.putString("actionsNum", actionsNum);
            // The time limit is put in the Bundle only when it is non-empty, so an empty string is
            // treated like a missing one.
            if (singleActionDectTime != null && singleActionDectTime.length() > 0) {
                bundle.putString("singleActionDectTime", singleActionDectTime);
            }
            // bizData is sent as a JSON string because a Bundle cannot hold a JSONObject. An empty
            // object is dropped.
            if (bizData != null && !bizData.isEmpty()) {
                bundle.putString("bizData", bizData.toJSONString());
            }
            bundle.putString("appType", "UNIAPP");
            // All options sit in one nested Bundle under the "liveness" extra.
            intent.putExtra("liveness", bundle);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, START_LIVE_DETECT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_LIVE_DETECT) {
            // Every non-OK result, including the user backing out (RESULT_CANCELED), is reported
            // as code "-1".
            if (resultCode != Activity.RESULT_OK) {
                JSONObject code = new JSONObject();
                code.put("code", "-1");
                code.put("msg", "失败");
                mJsCallback.invoke(code);
            } else {
                // If there is no result Intent, the callback is not invoked at all.
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("result");
                    String code = bundle.getString("code");
                    String msg = bundle.getString("msg");
                    String passImgPath = bundle.getString("passImgPath");
                    String passFace = bundle.getString("passFace");
                    String dataStr = bundle.getString("data");

                    LogUtil.logError("code: " + code + " msg: " + msg);
                    JSONObject ret = new JSONObject();
                    ret.put("code", code);
                    ret.put("msg", msg);
                    ret.put("passImgPath", passImgPath);
                    ret.put("passFace", passFace);

                    // data is parsed into a JSON value when possible. If parsing throws, the key
                    // is simply left out of the reply.
                    if (dataStr != null) {
                        try {
                            ret.put("data", JSON.parse(dataStr));
                        } catch (Exception e) {

                        }
                    }
                    mJsCallback.invoke(ret);
                }
            }
        }
    }

    @Override
    public void destroy() {
    }

}
