package com.vector.update_app;

import java.io.File;
import java.util.Map;

/**
 * 检查更新与下载用的网络请求，回调在主线程
 */
public interface HttpManager {

    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void asyncPost(String url, Map<String, String> params, Callback callBack);

    /**
     * 下载url到file
     */
    void download(String url, File file, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onResponse(File file);

        void onError(String error);
    }
}
