/*
 * Shared string constants: preference file names and keys, file names for story search history,
 * broadcast and message keys, and the app ids and keys for WeChat pay, Sina Weibo and QQ.
 * LeXiaoXiaoBanApp uses USER_INFO, PWD and the two history file names when a user is logged out.
 */
package com.letv.yiboxuetang;

public class Constant {

	public static final String WELCOME_PAGE = "com.letv.xiaoxiaoban.welcomepage";
	/**
	 * Name of the SharedPreferences file that forgetUser opens to blank the saved password.
	 */
	public static final String USER_INFO = "com.letv.xiaoxiaoban.user";// 存储用户信息
	public static final String PLAYLIST = "com.letv.xiaoxiaoban.playlist";// 存储播放列表
	/**
	 * WeChat app id that AppRegister passes to registerApp.
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID"; // 商户号
	public static final String API_KEY = "YOUR_API_KEY"; // API密钥
	/**
	 * A class name kept as a string, not a preference key.
	 */
	public static final String monitorServiceName = "com.letv.xiaoxiaoban.DeviceMonitorService";

	// 新的好友 username
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	// 群聊 username
	public static final String GROUP_USERNAME = "item_groups";

	// 是否已经插图
	public static final String HAS_ILLUSTRATED = "has_illustrated";

	// 宝宝头像
	public static final String BABY_AVATAR = "baby_image";

	// 家长头像
	public static final String PARENT_AVATAR = "parent_image";

	// 账号被删除广播
	public static final String ACCOUNT_REMOVED = "account_removed";

	// 电话号码和密码
	public static final String TEL = "user_telephone";
	/**
	 * Key inside the USER_INFO preferences; forgetUser writes an empty string here rather than
	 * removing the key.
	 */
	public static final String PWD = "pwd";

	// 新浪微博appKey
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	// QQ的appId
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	// 小朋友点讲故事历史记录文件名
	public static final String PUSH_STORY_SERACH_FILE = "push_story_search_records.txt";
	// 讲故事给小朋友历史记录文件名
	public static final String TELL_STORY_SERACH_FILE = "tell_story_search_records.txt";


	// im消息扩展参数 声音呼叫
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
