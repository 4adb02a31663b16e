package com.letv.yiboxuetang.model;

public class NormalStoryitemVo {
	public boolean isNeedVip; //是否需要付费
	public String descrtion; //db 字段
	public String title; //标题
	/**
	 * A String, so numeric comparison needs parsing first.
	 */
	public String no; //编号
}
