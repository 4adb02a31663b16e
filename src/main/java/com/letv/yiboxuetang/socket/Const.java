/*
 * Shared socket settings and process-wide state: timeouts in milliseconds, intervals in seconds,
 * and mutable statics such as connectF that SocketHeartThread reads and writes.
 */
package com.letv.yiboxuetang.socket;

public class Const {
    public static final String BC = "BC";
    public static final int SOCKET_TIMOUT = 25*1000;//连接超时和读取超时共用的
    public static int connectF = 0;//远程设备通讯状态
    public static String videostatu = null;//正在播放的视频的id
    public static String IM_sig = null;
    public static String IM_sdkappid = null;//云平台的id
    public static String IM_AccountType = null;//身份类型
    public static final int SOCKET_SLEEP_SECOND = 3;
    public static final int SOCKET_HEART_SECOND = 7;//心跳包间隔时间
    public static final int SOCKET_READ_TIMOUT = 12000;//读取超时时间
}
