/*
 * Holds one category node with parent_id and sort ints; enabled here is a boolean, whereas several
 * sibling models store enabled as an int.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class RadioCategoryItem implements Serializable
{

	private static final long serialVersionUID = -2799987209812420849L;
	
	public String catalog;
	public String code;
	public boolean enabled;
	public int home_page;
	public String icon;
	public int id;
	public String name;
	public int parent_id;
	public int sort;
	public String deleted_at;
	public String updated_at;
	public String created_at;
}
