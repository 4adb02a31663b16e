/*
 * Holds one named test item with its rating, pass_rating and full_rating ints.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeTestItemDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public int full_rating;
	public String name;
	public int pass_rating;
	public int rating;
}
