package com.vector.update_app.listener;

/**
 * 全局异常捕获
 */
public interface ExceptionHandler {
    void onException(Exception e);
}
