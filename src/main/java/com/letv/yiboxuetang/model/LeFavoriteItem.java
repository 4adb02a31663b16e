/*
 * Serializable favorite entry linking a member and category to a foreign id, with its LeEpisode,
 * play count, timestamps and an isChecked flag.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeFavoriteItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int favorite_id;
	public int foreign_id;
	public String member_id;
	public String category;
	public int play_count;
	public LeEpisode episode;
	public String created_at;
	public String updated_at;
	public String deleted_at;
    public boolean isChecked;
}
