/*
 * Serializable record with public fields; here enabled is a String, whereas AlbumCollectionItem
 * stores its enabled field as a boolean.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class AlbumItem2 implements Serializable {

	public String  author, catalog, cover, corner_icon, description, enabled, name, screenshot, tags, age_interval;

	public int id, sort, followers, play_count, total,score, total_comment; 

	private static final long serialVersionUID = -2416860855280253264L;
	
}
