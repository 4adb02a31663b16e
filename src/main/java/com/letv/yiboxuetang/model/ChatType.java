/*
 * Three chat kinds; NONE comes first, so its ordinal is 0.
 */
package com.letv.yiboxuetang.model;

public enum ChatType {
	NONE,
	/**
	 * 普通聊天
	 */
	ONE_TO_ONE,
	/**
	 * 群聊
	 */
	GROUP
}
