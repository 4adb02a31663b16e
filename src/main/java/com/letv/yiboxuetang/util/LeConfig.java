/*
 * Holds app-wide settings and session flags as public static fields that any class reads and
 * writes directly, so the object returned by getInstance carries no state of its own. resetValue
 * puts part of the login and device state back to the values given in the field initializers.
 */
package com.letv.yiboxuetang.util;

public class LeConfig {

	private static LeConfig cfg = null;

	/**
	 * Lazy creation without synchronization; because every field is static, all instances see the
	 * same values anyway.
	 */
	public static LeConfig getInstance() {
		if (cfg == null)
			cfg = new LeConfig();
		return cfg;
	}
	public static final String ALL_ADDRESS = "255.255.255.255";
	public static final int STORY_BOOK_VERSION = 209;
	public static String g_ServerIP = "server.example";
	public static int FILE_PORT = 9621 ;

	public static int current_volume = 15;
	public static int marker = 2;
	public static String babyname = "Baby";
	public static String nickname = "";
	public static String XG_TOKEN = "";

	public static boolean isDeviceConnect = false;
	public static int PlayMode = 2;
	public static long lasttime;

	public static String OsType = "android";
	public static String QuitPopuWindow = "com.letv.xiaoxiaoban.hasRead";


	
	public static boolean isLogin = false;
	public static boolean isDeviceBinded = false;
	public static boolean isDeviceActivated = false;
	public static boolean isInfoFilled = false;

	public static boolean isDeviceVersionMatch = false;
	public static boolean isInternetAvailable = false;
	public static final String GUIDE_SP = "guide";
	public static boolean isReady = false;
	public static boolean DEBUG_MODE = false;
	public static String expiredAt = "";
	public static boolean CHECK_AT_STARTUP = false;
	public static boolean BOOK_STORY_SWITCH = false;

	public static boolean isPushDialogUP = true;
	
	public static String PHONE_NUM = "";
	public static String MAC_ID = "";
	public static int isDeviceOnline = 1;
	public static int CURRENT_DEVICE_VERSION = 1;
	/**
	 * Readiness depends on isLogin alone; the device, version and info flags are not consulted.
	 */
	public static boolean isAllReady() {
		return isLogin;
	}
	
	/**
	 * Fields not assigned here, such as isDeviceBinded, isDeviceConnect or babyname, keep their
	 * current values after a reset.
	 */
	public static void resetValue() {
		isLogin = false;
		isReady = false;
		DEBUG_MODE = false;
		isPushDialogUP = true;
		PHONE_NUM = "";
		MAC_ID = "";
		isDeviceOnline = 1;
		CURRENT_DEVICE_VERSION = 1;
	}
	
}
