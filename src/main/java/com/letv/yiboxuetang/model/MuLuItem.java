/*
 * Holds one unit entry with its ids, index, page and a nested list of ClassItem.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class MuLuItem implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;
	
	public int id;
	public int p_id;
	public int index;
	public int page;
	public String unit;
	public List<ClassItem> classes;
	
	
}
