/*
 * Pairs a date string with a count that starts at zero.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class HabitNumItem implements Serializable{

    public static final long serialVersionUID = 1L;

    public String dateStr;
    public int    num = 0;
}
