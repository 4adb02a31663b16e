/*
 * Serializable record with public fields: isChecked and liked default to false, and member_id is a
 * String while id and entity_id are ints.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class BabyKalaokItem implements Serializable {

	public int id, play_count, like, entity_id;
	public String av, catalog, category_name, created_at, deleted_at,
			member_avatar, member_id, member_nickname, merge_av, tag, updated_at, url, dub_name,dub_cover;

	public boolean isChecked, liked;

	private static final long serialVersionUID = 1L;

}
