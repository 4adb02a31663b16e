/*
 * Holds one page of PhotoInfoAlbum entries with int paging counters, plus a pic_count int and a
 * wall_pic string beyond the usual paging fields.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoInfoAlbumWrapper implements Serializable
{

	private static final long serialVersionUID = -2416860855280253264L;
	public int current_page;
	public ArrayList<PhotoInfoAlbum> data;
	public int from;
	public int last_page;
	public int per_page;
	public int pic_count;
	public int to;
	public int total;
	public String wall_pic;

}
