/*
 * Plain holder for one day cell of a month view: date, circle geometry, week index, selection,
 * gray and task flags.
 */
package com.letv.yiboxuetang.view;

import android.graphics.RectF;

import java.util.Calendar;

public class MonthDayEvent {
	public boolean isGrayDate = false;
	public boolean Selected = false;
	public RectF eventRectF;
	public float Radius;
	public float CX;
	public float CY;
	public int CurrentDayOfMonth;
	public Calendar Cal;
	public int weekindex;
	public boolean hasTask;
}
