package com.letv.yiboxuetang.enums;

/**
 * 播放状态
 */
public enum PlayState {
    /**
     * 不处于任何状态
     */
    None,
    /**
     * 播放
     */
    Playing,
    /**
     * 暂停
     */
    Pause,
    /**
     * 离线
     */
    Offline,
    /**
     * 停止
     */
    Stop,
    /**
     * 无资源
     */
    NoResource,

}
