/*
 * Serializable catalog record with id, name, author, images, media url, counts, sort order, tag
 * strings and string timestamps.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class DubItem implements Serializable {
	/**
	 * Fixed version id; changing it makes previously serialized DubItem data fail to deserialize.
	 */
	public static final long serialVersionUID = -7334261962055935961L;
	public int id;
	public String name;
	public String author;
	public String corner_icon;
	public String cover;
	public String screenshot;
	public int enabled;
	public String url;
	public int play_count;
	public int length;
	public int followers;
	public int sort;
	public String category_id;
	public String tags;
	public String age_interval;
	public String lines;
	public String created_at;
	public String updated_at;
	public String deleted_at;
	public String catalog;
}
