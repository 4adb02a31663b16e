/*
 * Serializable pair of a name and an int id.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Category implements Serializable {

	public String name;
	public int id;

	private static final long serialVersionUID = 1L;
}
