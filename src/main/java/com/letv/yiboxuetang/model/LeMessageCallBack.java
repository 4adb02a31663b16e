/*
 * Receives progress with status text, success, or an error code and message.
 */
package com.letv.yiboxuetang.model;

public interface LeMessageCallBack {

    void onProgress(int progress, String status);

    void onSuccess();

    void onError(int code, String error);
}
