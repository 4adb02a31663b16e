/*
 * Receives a conversion's outcome: the converted file on success, otherwise the exception.
 */
package com.letv.yiboxuetang.audioconverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);
    void onFailure(Exception error);
}
