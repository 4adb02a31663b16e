/*
 * Serializable story record with the same field names and types as DubItem, though the two classes
 * are distinct and not interchangeable in serialized form.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeHotRecomStory  implements Serializable{
	private static final long serialVersionUID = 1L;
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
