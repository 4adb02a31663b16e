/*
 * Holds one category entry: id, name, p_id, an enabled int and img.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class SubCategoryItem implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;

	public int id;
	public String name;
	public int p_id;
	public int enabled;
	public String img;

}
