/*
 * Holds one album with its shoot and title strings and an ArrayList of ImageItem.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoInfoAlbum implements Serializable{

	private static final long serialVersionUID = -2416860855280253264L;
	public int id;
	public String shoot;
	public String title;
	public ArrayList<ImageItem> photo_infos;
	
}
