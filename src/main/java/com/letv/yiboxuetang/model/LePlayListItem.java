/*
 * Serializable play list entry holding category, episode and album ids plus the matching
 * CategoryItem, Episode2 and AlbumItem2 objects and a selection flag.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LePlayListItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int type;
	public int p_id;
	public int category_id;
	public int episode_id;
	public int album_id;

	public String member_id;
	
	public CategoryItem category;
	public Episode2 episode;
	public AlbumItem2 album;
	
	public boolean selected;
}
