/*
 * Serializable item whose public fields callers read and write directly; unlike CustomAlbumItem,
 * it keeps enabled as a boolean and adds play_list.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class AlbumItem implements Serializable {

	public String url, album_cover, album_name, age_interval,corner_icon, created_at,
			deleted_at, extra_tags, growth_tags, tags, title, updated_at,lines,sensitive_tag;

	public int price, id, album_id, length, sort, self_made;

	public boolean play_list, enabled;
	private static final long serialVersionUID = -2416860855280253264L;
	public boolean favorite;
	public boolean showMore;// 是否显示更多的按钮
	
}
