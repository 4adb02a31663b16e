/*
 * Serializable record holding an image string, int ids and a list of HotItem entries in hots.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class BookDetail implements Serializable {

	public int id, index, p_id;

	public List<HotItem> hots;
	public String img;

	private static final long serialVersionUID = -2416860855280253264L;
}
