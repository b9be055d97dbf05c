package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.vector.update_app.listener.ExceptionHandler;
import com.vector.update_app.listener.IUpdateDialogFragmentListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新管理器：检查新版本，弹出更新对话框，下载并安装apk
 */
public class UpdateAppManager {
    private final Builder builder;
    private UpdateAppBean updateApp;

    private UpdateAppManager(Builder builder) {
        this.builder = builder;
    }

    /**
     * 检测是否有新版本
     */
    public void checkNewApp(final UpdateCallback callback) {
        try {
            callback.onBefore();
            HttpManager.Callback answer = new HttpManager.Callback() {
                @Override
                public void onResponse(String result) {
                    callback.onAfter();
                    try {
                        updateApp = callback.parseJson(result);
                        if (updateApp != null && updateApp.isUpdate()) {
                            callback.hasNewApp(updateApp, UpdateAppManager.this);
                        } else {
                            callback.noNewApp("没有新版本");
                        }
                    } catch (Exception e) {
                        onException(e);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.onAfter();
                    onException(new Exception(error));
                }
            };
            if (builder.post) {
                builder.httpManager.asyncPost(builder.updateUrl, builder.params, answer);
            } else {
                builder.httpManager.asyncGet(builder.updateUrl, builder.params, answer);
            }
        } catch (Exception e) {
            onException(e);
        }
    }

    private void onException(Exception e) {
        if (builder.exceptionHandler != null) {
            builder.exceptionHandler.onException(e);
        }
    }

    /**
     * 弹出更新对话框
     */
    public void showDialogFragment() {
        final Activity activity = builder.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                        .setTitle(updateApp.getUpdateDefDialogTitle())
                        .setMessage("新版本大小：" + updateApp.getTargetSize() + "\n\n" + updateApp.getUpdateLog())
                        .setCancelable(!updateApp.isConstraint())
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                download();
                            }
                        });
                if (builder.topPic != null) {
                    ImageView topPic = new ImageView(activity);
                    topPic.setImageBitmap(builder.topPic);
                    topPic.setAdjustViewBounds(true);
                    dialog.setView(topPic);
                }
                if (!updateApp.isConstraint()) {
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (builder.dialogListener != null) {
                                builder.dialogListener.onUpdateNotifyDialogCancel(updateApp);
                            }
                        }
                    });
                }
                AlertDialog shown = dialog.show();
                shown.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.themeColor);
                shown.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(builder.themeColor);
            }
        });
    }

    /**
     * 下载apk到缓存目录，完成后交给安装程序
     */
    private void download() {
        final Activity activity = builder.activity;
        File apk = new File(activity.getCacheDir(), "update_" + updateApp.getNewVersion() + ".apk");
        Toast.makeText(activity, "正在下载新版本", Toast.LENGTH_SHORT).show();
        builder.httpManager.download(updateApp.getApkFileUrl(), apk, new HttpManager.FileCallback() {
            @Override
            public void onResponse(File file) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, "下载失败：" + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private ExceptionHandler exceptionHandler;
        private boolean post;
        private Map<String, String> params = new HashMap<>();
        private Bitmap topPic;
        private int themeColor;
        private IUpdateDialogFragmentListener dialogListener;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder handleException(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setTopPic(Bitmap topPic) {
            this.topPic = topPic;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setUpdateDialogFragmentListener(IUpdateDialogFragmentListener dialogListener) {
            this.dialogListener = dialogListener;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
