package com.letv.yiboxuetang.adapter.mydownload;

/**
 * 功能：选择监听
 */

public interface DownloadListOnItemSelectedListener {

    /**
     * @param position 位置
     */
    void shopCarOnItemSelected(int position);
}
