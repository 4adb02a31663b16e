/*
 * Callback that receives the MonthDayEvent of a day clicked in a month view.
 */
package com.letv.yiboxuetang.view;

public abstract interface OnMonthDayClickListener {

	public abstract void onMonthDayClick(MonthDayEvent event);
}
