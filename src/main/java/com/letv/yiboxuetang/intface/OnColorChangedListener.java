/*
 * Callback receiving degrees, radio, hue and a handler flag from a colour picker.
 */
package com.letv.yiboxuetang.intface;

public interface OnColorChangedListener {

	public void onColorPickerPositionChanged(float degrees, float radio,
			double hue, boolean handler);
}
