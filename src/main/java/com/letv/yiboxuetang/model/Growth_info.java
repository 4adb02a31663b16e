/*
 * Serializable growth summary: test availability flag, age string, score and growth period.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Growth_info implements Serializable{
	private static final long serialVersionUID = 1L;
	public boolean can_test;
	public String age;
	public int score;
	public int growth_period;
}
