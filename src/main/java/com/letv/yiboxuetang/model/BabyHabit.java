/*
 * Serializable record of a name, a date string and an int named checked.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class BabyHabit implements Serializable {

	private static final long serialVersionUID = 1L;

	public int checked;

	public String name, date;

}
