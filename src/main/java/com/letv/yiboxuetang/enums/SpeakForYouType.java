package com.letv.yiboxuetang.enums;

/**
 * 寄语类型枚举
 */
public enum SpeakForYouType {
    /**
     * 无
     */
    NONE,
    /**
     * 文本
     */
    TEXT,
    /**
     * 视频
     */
    VIDEO,
    /**
     * 语音
     */
    VOICE,
}
