/*
 * Callbacks that receive download progress, the download list state and a download size.
 */
package com.letv.yiboxuetang.socket;

import com.letv.yiboxuetang.model.DownloadProgress;
import com.letv.yiboxuetang.model.DownloadStateModel;

public interface DownloadStateListener
{
    void onDownloadState(DownloadProgress model);
    
    void onDownloadList(DownloadStateModel model);
    
    void downLoadSize(int Size);
}
