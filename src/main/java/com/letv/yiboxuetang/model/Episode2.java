/*
 * Fuller serializable episode record than Episode, adding media url, enabled value, price, icon,
 * age range, several tag strings and a self-made marker.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Episode2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int album_id;
	public String title;
	public String url;
	public int enabled;
	public int price;
	public String corner_icon;
	public String age_interval;
	public String tags;
	public String extra_tags;
	public String sensitive_tag;
	public String growth_tags;
	public int sort;
	public int self_made;
}
