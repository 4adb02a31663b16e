package com.letv.yiboxuetang.enums;

/**
 * 媒体状态
 */
public enum MediaState {
    /**
     * 不处于任何状态
     */
    None,
    /**
     * 未下载
     */
    NotDownload,
    /**
     * 已下载
     */
    Downloaded,
    /**
     * 正在播放
     */
    Playing,
    /**
     * 暂停
     */
    Pause,
    /**
     * 加载中
     */
    Loading,
}
