package com.vector.update_app;

/**
 * 检查新版本的回调
 */
public abstract class UpdateCallback {

    /**
     * 解析服务器返回的json
     */
    protected abstract UpdateAppBean parseJson(String json);

    /**
     * 有新版本
     */
    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    /**
     * 网络请求之前
     */
    public abstract void onBefore();

    /**
     * 网路请求之后
     */
    public abstract void onAfter();

    /**
     * 没有新版本
     */
    public abstract void noNewApp(String error);
}
