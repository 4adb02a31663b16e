package com.letv.yiboxuetang.enums;

/**
 * 寄语类型
 */
public enum PosterType {
    /**
     * 不处于任何模式
     */
    None,
    /**
     * 儿童语音寄语
     */
    Child,
    /**
     * 我要寄语（拍照）
     */
    Parent,
    /**
     * 图灵寄语
     */
    Turing,
}
