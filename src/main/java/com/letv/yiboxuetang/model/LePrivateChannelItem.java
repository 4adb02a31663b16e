/*
 * Holds one channel entry as public fields; numeric values are ints defaulting to 0, while length,
 * lines and tags are kept as raw strings.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

/**
 * 专有频道
 *
 */
public class LePrivateChannelItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String album_cover;
	public int album_id;
	public String album_name;
	public String created_at;
	public String deleted_at;
	public int enabled;
	public int id;
	public String length;
	public String lines;
	public int price;
	public int sort;
	public String tags;
	public String title;
	public String updated_at;
	public String url;
}
