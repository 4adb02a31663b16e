/*
 * Holds one playback record as plain public fields with no logic; unset ints stay 0 and strings
 * stay null, and LePlaybackRecordWrapper groups these.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LePlaybackRecordItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public int album_id;
	public String av;
	public String catalog;
	public String category_name;
	public String cover;
	public int entity_id;
	public int episode_sort;
	public String episode_url;
	public int id;
	public String name;
	
	public String screenshot;
	public String story_template;
	public String album_name;
	public String created_at;
}
