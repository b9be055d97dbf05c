/*
 * Exposes app update checking to a uni-app page as two JS methods: initUpdateModule, which must be
 * called first, and chickUpdate. initUpdateModule stores the server URL and key material in static
 * fields, starts the HTTP clients, and prepares a scaled header image for the update dialog. Three
 * seconds later it runs updateDiy on a timer thread. updateDiy sends a GET request with the
 * RunTime parameter through UpdateAppManager, then decrypts the response with HttpDataUtil and
 * compares the server version with the installed one. Every parse outcome is reported to the JS
 * callback, and a dialog is shown when the server version is newer. HttpDataUtil reads the static
 * key fields, so initialization must finish before any request or decryption.
 */
package com.vector.update_app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;
import com.vector.update_app.utils.AppUpdateUtils;
import com.vector.update_app.utils.HttpDataUtil;
import com.vector.update_app.utils.OkGoUpdateHttpUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.feature.uniapp.utils.UniResourceUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 检查更新代码
 */
public class UpdateModule extends UniModule implements CheckUpdate {
    /**
     * Set from the init parameters and read statically by HttpDataUtil for signing and AES, so
     * they stay empty until initUpdateModule succeeds.
     */
    public static String HOST = "";
    public static String iv = "";
    public static String PrivateKey = "";
    public static String PublicKey = "";

    private static String tag = "UpdataModule";
    /**
     * Header image for the dialog, already scaled to the display bucket; null if the asset could
     * not be loaded.
     */
    private Bitmap DialogTopImg;
    private CheckUpdate checkUpdateManager;
    /**
     * Static so that getAssets and the version lookup in parseJson can reach the context from
     * static helpers and callbacks.
     */
    public static Context mContext;
    private static Application mApplication;

    /**
     * Raw init options; updateDiy reads Color and RunTime from it, so it has to be non-null before
     * updateDiy runs.
     */
    public static JSONObject initParam;

    @UniJSMethod(uiThread = false)
    public void initUpdateModule(JSONObject param, UniJSCallback uniJSCallback, UniJSCallback backError) {
        // The context is cast to Activity below, so this module has to be attached to an
        // Activity-backed instance.
        mContext = mUniSDKInstance.getContext();
        initParam = param;
        try {
            // Gets the running Application through reflection on the framework's ActivityThread,
            // because the HTTP clients are initialized with an Application rather than a page
            // context.
            Class<?> activityThreadClass =
                    Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null);
            Object app = activityThreadClass.getDeclaredMethod("currentApplication").invoke(activityThread);
            mApplication = (Application) app;

            OkHttpUtils.getInstance()
                    .init(mApplication)
                    .debug(false, "okHttp")
                    .timeout(20000);
            OkGo.getInstance().init(mApplication);

            HOST = param.getString("APIUrl");
            iv = param.getString("IV");
            PrivateKey = param.getString("PrivateKey");
            PublicKey = param.getString("PublicKey");

            // Uses the first entry under the apps asset folder as the app root. If that folder is
            // empty, the index throws and the catch below reports the error through backError.
            String topImagesDir = "apps/" + getAssets().list("apps")[0] + "/www";
            String dialogTopImg = topImagesDir + param.getString("TopImage");

            // Maps the display width to a fixed target image width. Widths below 540 are kept as
            // they are. For example, 720 becomes 600 and 1080 becomes 800, because 1080 is not
            // below 1080 but is below 1200.
            int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            if (width >= 480) {
                if (width >= 540) {
                    if (width < 720) {
                        width = 500;
                    } else if (width <= 800) {
                        width = 600;
                    } else if (width < 960) {
                        width = 700;
                    } else if (width < 1080) {
                        width = 760;
                    } else if (width < 1200) {
                        width = 800;
                    } else { // 1200及其以上的width
                        width = 960;
                    }
                }
            }
            DialogTopImg = zoomImg(getImgFromAssets(dialogTopImg), width);

            // The first check runs 3000 ms after init on the Timer's background thread, and its
            // result goes to the success callback passed in here.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    updateDiy(uniJSCallback);
                }
            };
            timer.schedule(task, 3000);
        } catch (Exception e) {
            final String msg = e.getMessage();

            Toast.makeText(mUniSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
            JSONObject res = new JSONObject();
            res.put("msg", msg);
            res.put("status", 0);
            backError.invoke(res);
        }
    }

    @UniJSMethod(uiThread = false)
    public void chickUpdate(UniJSCallback uniJSCallback) {
        // Refuses to check until init has filled HOST, iv and PublicKey and stored initParam;
        // updateDiy would otherwise fail on null parameters or encryption.
        if (TextUtils.isEmpty(HOST) || TextUtils.isEmpty(iv) || TextUtils.isEmpty(PublicKey) || initParam == null) {
            JSONObject res = new JSONObject();
            res.put("msg", "请先调用initUpdateModule()初始化");
            res.put("status", 0);

            uniJSCallback.invoke(res);
            return;
        }

        updateDiy(uniJSCallback);
    }

    /**
     * Scales uniformly so the width becomes newWidth and the aspect ratio is kept. For example, a
     * 1000x400 bitmap with newWidth 500 gives scale 0.5 and a 500x200 result. A null input returns
     * null.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth) {
        // 获得图片的宽高
        Bitmap newbm = null;
        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scale = ((float) newWidth) / width;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        }

        return newbm;
    }

    // 按点分段逐段比较版本号，缺少的段按0计
    private static int compareVersion(String version1, String version2) {
        // Each segment must be numeric. A segment like "1a" throws NumberFormatException, which
        // parseJson catches and reports as a parameter error.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        // For example, "1.2" against "1.10" compares 2 with 10 and returns a negative value, while
        // "1.0" against "1" returns 0 because the missing segment counts as 0.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return Integer.compare(part1, part2);
            }
        }
        return 0;
    }

    /**
     * Returns null instead of throwing when the asset is missing or cannot be decoded, and logs
     * the error under tag.
     */
    private Bitmap getImgFromAssets(String fileName) {
        Bitmap image = null;
        try {
            AssetManager am = getAssets();
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            UniLogUtils.e(tag, e.getMessage());
        }

        return image;
    }

    private AssetManager getAssets() {
        return mContext.getAssets();
    }

    public void updateDiy(UniJSCallback callback) {
        // Default theme color, replaced only when Color is present and not empty.
        int themeColor = 0xffffac5d;
        if (initParam.containsKey("Color") && !initParam.getString("Color").isEmpty()) {
            themeColor = UniResourceUtils.getColor(initParam.getString("Color"));
        }
        Map<String, String> params = new HashMap<>();
        params.put("RunTime", initParam.getString("RunTime"));

        // The context is checked here because it is cast to Activity for the builder below.
        if (mUniSDKInstance.getContext() == null || TextUtils.isEmpty(HOST)) {
            JSONObject res = new JSONObject();
            res.put("msg", "必要的参数不能未空");
            res.put("status", 0);

            callback.invoke(res);
            return;
        }

        new UpdateAppManager
                .Builder()
                //必须设置，当前Activity
                .setActivity((Activity) mUniSDKInstance.getContext())
                //必须设置，实现httpManager接口的对象
                .setHttpManager(new OkGoUpdateHttpUtil())
                //必须设置，更新地址
                .setUpdateUrl(HOST)
                //全局异常捕获
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        e.printStackTrace();
                        JSONObject res = new JSONObject();
                        res.put("msg", e.getMessage());
                        res.put("status", 0);
                        callback.invoke(res);
                    }
                })
                //设置请求方式
                .setPost(false)
                .setParams(params)
                .setTopPic(DialogTopImg)
                .setThemeColor(themeColor)
                .setUpdateDialogFragmentListener(new IUpdateDialogFragmentListener() {
                    @Override
                    public void onUpdateNotifyDialogCancel(UpdateAppBean updateApp) {
                    }
                })
                .build()
                //检测是否有新版本
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 服务器返回的json
                     * @return
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        // The bean stays unfilled unless the server version is newer. Only the
                        // newer case sets update, version and download URL.
                        UpdateAppBean updateAppBean = new UpdateAppBean();

                        JSONObject output = new JSONObject();
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                            output.put("status", jsonObject.optInt("status"));
                            // Only status 1 carries an encrypted data field. It is hex and
                            // AES-decoded with the static keys, then parsed with fastjson.
                            if (jsonObject.optInt("status") == 1) {
                                JSONObject updateInfo = JSON.parseObject(HttpDataUtil.decrypt(jsonObject.optString("data")));

                                String jsonVersion = updateInfo.getString("VersionNum");
                                String localVersion = AppUpdateUtils.getVersionName(mContext);

                                // Compares the server VersionNum with the installed version name;
                                // only a strictly greater server version counts as new.
                                if (compareVersion(jsonVersion, localVersion) > 0) {
                                    output.put("msg", "检测到新版本");
                                    output.put("data", updateInfo);
                                    output.put("isNew", true);

                                    updateAppBean
                                            //（必须）是否更新Yes,No
                                            .setUpdate("Yes")
                                            //（必须）新版本号，
                                            .setNewVersion(jsonVersion)
                                            //（必须）下载地址
                                            .setApkFileUrl(updateInfo.getString("FilePath"))
                                            //弹窗标题
                                            .setUpdateDefDialogTitle(String.format("检测到新版本 %s", jsonVersion))
                                            //更新内容
                                            .setUpdateLog(updateInfo.getString("VersionDes"))
                                            //大小
                                            .setTargetSize(updateInfo.getString("FileSize"))
                                            //是否强制更新
                                            .setConstraint(1 == updateInfo.getInteger("IfMustUpdate"));
                                } else {
                                    output.put("msg", "未检测到新版本");
                                    output.put("data", updateInfo);
                                    output.put("isNew", false);
                                }
                            } else {
                                // On a non-1 status the server's own msg is passed through, and
                                // isNew is not set.
                                output.put("msg", jsonObject.optString("msg"));
                                output.put("data", null);
                            }

                            // The JS callback gets the result object on every parse path, whether
                            // or not a dialog follows.
                            callback.invoke(output);
                        } catch (Exception e) {
                            e.printStackTrace();
                            output.put("status", 0);
                            output.put("msg", "参数出错:" + e.getMessage());
                            output.put("data", null);
                            output.put("isNew", false);
                            callback.invoke(output);
                        }
                        return updateAppBean;
                    }

                    /**
                     * 有新版本
                     *
                     * @param updateApp        新版本信息
                     * @param updateAppManager app更新管理器
                     */
                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Opens the update dialog built from the bean filled in parseJson.
                        updateAppManager.showDialogFragment();
                    }


                    /**
                     * 网络请求之前
                     */
                    @Override
                    public void onBefore() {
                    }

                    /**
                     * 网路请求之后
                     */
                    @Override
                    public void onAfter() {
                    }

                    /**
                     * 没有新版本
                     */
                    @Override
                    public void noNewApp(String error) {
                        Toast.makeText(mUniSDKInstance.getContext(), "没有新版本", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void isNewVersion(Boolean isNewVersion) {

    }
}
