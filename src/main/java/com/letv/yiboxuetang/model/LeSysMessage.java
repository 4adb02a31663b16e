/*
 * Holds one message as public fields; selected and read are boolean flags on the object itself,
 * while enabled is an int.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

/**
 * 系统消息
 */
public class LeSysMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean selected;
	public String condition;
	public String content;
	public String created_at;
	public String deleted_at;

	/** 是否启用 */
	public int enabled;
	public int id;
	public boolean read;
	public String title;

	public String updated_at;
}
