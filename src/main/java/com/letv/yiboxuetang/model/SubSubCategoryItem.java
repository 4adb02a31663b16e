/*
 * Holds one category entry with a voice string and a child list of SubCategoryItem, forming a
 * two-level tree.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class SubSubCategoryItem implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;

	public int id;
	public String name;
	public int p_id;
	public int enabled;
	public String img;
	public String voice;
	public List<SubCategoryItem> child;

}
