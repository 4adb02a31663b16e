/*
 * Serializable item shaped like AlbumItem but with url_bak and url_new added, enabled as an int,
 * and no play_list field.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class CustomAlbumItem implements Serializable {

	public String url, album_cover, album_name, age_interval, corner_icon,
			created_at, deleted_at, extra_tags, growth_tags, tags, title,
			updated_at, url_bak, url_new,lines, sensitive_tag;

	public int price, id, album_id, length, sort, self_made,enabled;

	public boolean  favorite;
	private static final long serialVersionUID = -2416860855280253264L;

	public boolean showMore;

}
