/*
 * Serializable record of a title, next test date string and test-allowed flag.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Info implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String next_test_date;
	public boolean can_test;
}
