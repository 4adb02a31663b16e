/*
 * Holds one search hit with ids, a name, an image and a voice string.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class SearchXueBanAlbum extends SearchAbstract implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;

	public int id;
	public String name;
	public int p_id;
	public int enabled;
	public String img;
	public String voice;
}
