/*
 * Serializable record with public fields: category_id is a String and enabled an int, unlike the
 * boolean enabled in AlbumCollectionItem. Ints default to 0 and strings to null.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class CartoonVo implements Serializable {

	public static final long serialVersionUID = 1L;
	public String url, cover, description, catalog, category_id, category_name,lines,
			created_at, deleted_at, name,sensitive_tag, screenshot, tags, updated_at,
			tag,age_interval,author,category_code,corner_icon,growth_tags;
	public int agefrom, ageto, id, enabled, followers, play_count, total, length,
			sort,total_comment;
}
