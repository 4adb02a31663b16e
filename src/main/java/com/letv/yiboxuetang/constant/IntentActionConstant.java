/*
 * A single shared intent action string, which senders and filters must match exactly.
 */
package com.letv.yiboxuetang.constant;

/**
 * 意图动作常量
 */
public class IntentActionConstant {
    public static final String NOTIFICATION_DELETED_ACTION = "notification_deleted_action";//通知栏关闭操作
}
