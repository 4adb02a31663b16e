/*
 * Pairs an int status with a list of CategoryItem2 entries in data.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class CategoryItemWrapper implements Serializable {

	public int status;
	public List<CategoryItem2> data;

	private static final long serialVersionUID = 1L;
}
