package com.letv.yiboxuetang;

/**
 * @ClassName: EventWatcher
 * @Description: 事件监听
 */
public class EventWatcher {

    /**
     * 小小伴登录
     */
    public static final String EVENT_XIAOXIAOBAN_LOGIN = "EVENT_XIAOXIAOBAN_LOGIN";

}
