/*
 * Three package-visible display strings for one calendar date.
 */
package com.letv.yiboxuetang.view;

//日历DateBundle封装
public class DateBundle {
	String MonthDay;
	String WeekDay;
	String YearMonth;
}
