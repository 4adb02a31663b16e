package com.letv.yiboxuetang.enums;

/**
 * 媒体类型
 */
public enum MediaType {
    /**
     * 不处于任何模式
     */
    None,

    /**
     * 合集
     */
    Collection,
    /**
     * 电台
     */
    Radio,
    /**
     * 故事
     */
    Narrative,
    /**
     * 绘本
     */
    StoryBook,
    /**
     * 图片
     */
    Image,
    /**
     * 视频
     */
    Video,

    //特殊模式
    /**
     * 暂不支持或不具备资源
     */
    NoType,
    /**
     * 不具备特定的类型
     */
    OtherType,
}
