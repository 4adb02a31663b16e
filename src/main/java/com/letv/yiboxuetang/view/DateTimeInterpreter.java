/*
 * Turns a Calendar date into display strings and an hour into a label.
 */
package com.letv.yiboxuetang.view;

import java.util.Calendar;

/**
 * 日期显示和解释接口  
 *  
 */
public interface DateTimeInterpreter {
	DateBundle interpretDate(Calendar date);
	String interpretTime(int hour);
}
