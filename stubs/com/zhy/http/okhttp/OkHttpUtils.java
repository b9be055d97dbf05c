/* Stand-in for OkHttpUtils: the chain UpdateModule calls, setting up an app-wide okhttp3 client
 * that nothing in this project sends with (the update goes through OkGo). */
package com.zhy.http.okhttp;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpUtils instance = new OkHttpUtils();
    private OkHttpClient okHttpClient = new OkHttpClient();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public OkHttpUtils init(Application app) {
        return this;
    }

    public OkHttpUtils debug(boolean debug, String tag) {
        return this;
    }

    public OkHttpUtils timeout(long milliseconds) {
        okHttpClient = okHttpClient.newBuilder()
                .connectTimeout(milliseconds, TimeUnit.MILLISECONDS)
                .readTimeout(milliseconds, TimeUnit.MILLISECONDS)
                .writeTimeout(milliseconds, TimeUnit.MILLISECONDS).build();
        return this;
    }
}
