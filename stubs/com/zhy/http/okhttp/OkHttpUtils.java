/* Stand-in for OkHttpUtils: only the set-up chain that UpdateModule calls. Nothing in this project
 * sends through OkHttpUtils (the update goes through OkGo), so the chain keeps no settings. */
package com.zhy.http.okhttp;

import android.app.Application;

public class OkHttpUtils {
    private static final OkHttpUtils instance = new OkHttpUtils();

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
        return this;
    }
}
