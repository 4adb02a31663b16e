package com.letv.yiboxuetang.adapter;

import android.widget.TextView;

/**
 * 
* @ClassName: OnPreviewClickListener 
* @Description: 故事点击播放试听或停止播放试听回调
*
 */
public interface OnPreviewClickListener {
    /**
     * 点击播放试听
     *
     * @param textView 播放试听按钮
     * @param storyId  故事ID
     * @param url      播放地址
     */
    void onPreviewClick(TextView textView, int storyId, String url);

    /**
     * 停止播放试听
     */
    void onStopPreview();
}
