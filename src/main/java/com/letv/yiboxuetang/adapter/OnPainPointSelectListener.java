/*
 * Callback reporting that the habit with the given id was checked or unchecked.
 */
package com.letv.yiboxuetang.adapter;

public interface OnPainPointSelectListener {
	public void onPainPointSelect(int habitId, boolean isSelected);
}
