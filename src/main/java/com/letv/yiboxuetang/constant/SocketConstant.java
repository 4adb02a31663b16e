/*
 * Keys and values for reading received socket messages: each DATARECEIVED_KEY_* names a field, and
 * the other strings are values compared against those fields. The CODE_* ints are distinct, with
 * -1 for error.
 */
package com.letv.yiboxuetang.constant;

/**
 * socket 相关常量
 */
public class SocketConstant {
    //socket连接状态
    public static final int CODE_CONNECT = 100;//连接
    public static final int CODE_PLAY = 102;//播放
    public static final int CODE_ERROR = -1;//错误

    //socket接收
    public static final String DATARECEIVED_KEY_CODE = "code";//socket接收消息类型
    public static final String DATARECEIVED_KEY_ACT = "act";//socket接收消息类型
    public static final String ACT_PLAYSINGLE = "playsingle";//单个播放
    public static final String DATARECEIVED_KEY_TYPE = "type";//类型
    public static final String TYPE_DISCONNECT = "disconnect";//断开（播放模块状态）
    /**
     * The only key here in mixed case. Map and JSON key lookups are case-sensitive, so "PlayState"
     * must match exactly.
     */
    public static final String DATARECEIVED_KEY_PLAYSTATE = "PlayState";
    public static final String PLAYSTATE_STOP = "stop";//停止
}
