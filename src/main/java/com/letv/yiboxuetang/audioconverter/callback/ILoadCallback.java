/*
 * Receives a load's outcome: plain success, or the exception on failure.
 */
package com.letv.yiboxuetang.audioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
