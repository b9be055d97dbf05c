package com.vector.update_app.listener;

import com.vector.update_app.UpdateAppBean;

/**
 * 更新弹窗的回调
 */
public interface IUpdateDialogFragmentListener {
    /**
     * 点击了取消
     */
    void onUpdateNotifyDialogCancel(UpdateAppBean updateApp);
}
