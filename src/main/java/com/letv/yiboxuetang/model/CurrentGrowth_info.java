/*
 * Serializable record of an age string, two ints and the boolean can_test.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class CurrentGrowth_info implements Serializable {
	public String age;
	public int growth_period, score;
	public boolean can_test;

	private static final long serialVersionUID = 1L;

}
