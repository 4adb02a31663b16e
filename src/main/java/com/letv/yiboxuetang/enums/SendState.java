/*
 * Four send states. Any code using ordinal() or values() depends on this declaration order.
 */
package com.letv.yiboxuetang.enums;

/**
 * 寄语 发送状态
 */
public enum SendState {
    NONE,
    SUCCESS,
    FAILED,
    SENDING,
}
