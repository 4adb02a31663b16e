/*
 * Callback receiving degrees, radio, a handler flag and the lightness value.
 */
package com.letv.yiboxuetang.intface;

public interface OnLightnessChangedListener {

	public void onLightnessChanged(float degrees, float radio, boolean handler, double lightness);
}
