/*
 * Serializable category holding a name, an image, int ids and a child list of SubCategoryItem
 * entries.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class CategoryItem2 implements Serializable {

	public String img, name;
	public int id, enabled, p_id;

	public List<SubCategoryItem> child;

	private static final long serialVersionUID = 1L;
}
