/*
 * Lets a holder or adapter accept the listener told of row selections.
 */
package com.letv.yiboxuetang.adapter.mydownload;

/**
 * 功能：下载列表监听设置接口
 */

public interface DownloadListCallBackInterface {
    
    void setShopCarOnItemSelectedListener(DownloadListOnItemSelectedListener listener);

}
