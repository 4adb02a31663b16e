/*
 * Serializable record matching CategoryItem field for field; the two differ only in class name and
 * serialVersionUID.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class CustomHabitItem implements Serializable {

	public int enabled, id, parent_id, home_page, sort;
	public String catalog, code, created_at, deleted_at, icon, name, updated_at;

	private static final long serialVersionUID = -2799987209812420849L;

}
