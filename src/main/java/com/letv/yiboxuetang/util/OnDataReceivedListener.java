/*
 * Callback that hands one received string to its listener.
 */
package com.letv.yiboxuetang.util;

public interface OnDataReceivedListener {
	public void onDataReceived(String data);
}
