/*
 * Request codes paired by name with result codes. All seven values are distinct, so one handler
 * can switch on any of them without clashes.
 */
package com.letv.yiboxuetang.constant;

/**
 * 请求码
 */
public class RequestResultCodeConstant {
    //请求码
    public static final int REQUESTCODE_LOGIN = 100;
    public static final int REQUESTCODE_REGIST = 101;
    public static final int REQUESTCODE_TOHABIT = 102;
    public static final int NOTIFICATION_DELECT_REQUEST = 10010;

    //结果码
    public static final int RESULTCODE_LOGIN = 100001;
    public static final int RESULTCODE_REGIST = 101101;
    public static final int RESULTCODE_TOHABIT = 102201;
}
