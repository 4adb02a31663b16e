/*
 * Callback passing an int code for the chosen photo source.
 */
package com.letv.yiboxuetang.intface;

public interface PhotoSourceDelegate {
	public void onPhotoSource(int source);
}
