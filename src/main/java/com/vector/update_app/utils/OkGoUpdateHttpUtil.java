package com.vector.update_app.utils;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 用OkGo的okhttp3客户端实现HttpManager，结果都交回主线程
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        send(new Request.Builder().url(urlBuilder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                body.add(param.getKey(), param.getValue());
            }
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void send(Request request, final Callback callBack) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String error = String.valueOf(e.getMessage());
                mainHandler.post(() -> callBack.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String result = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callBack.onResponse(result));
                } else {
                    mainHandler.post(() -> callBack.onError("HTTP " + code));
                }
            }
        });
    }

    @Override
    public void download(String url, final File file, final FileCallback callback) {
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String error = String.valueOf(e.getMessage());
                mainHandler.post(() -> callback.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    final int code = response.code();
                    response.close();
                    mainHandler.post(() -> callback.onError("HTTP " + code));
                    return;
                }
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                }
                response.close();
                mainHandler.post(() -> callback.onResponse(file));
            }
        });
    }
}
