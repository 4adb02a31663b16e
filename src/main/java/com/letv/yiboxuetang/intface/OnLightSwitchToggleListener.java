/*
 * Callback receiving the new on/off state of a light switch.
 */
package com.letv.yiboxuetang.intface;

public interface OnLightSwitchToggleListener {

	public void OnLightSwitchToggle(boolean on);
}
