/*
 * getUseSpeaker always returns true, and the class holds no state.
 */
package com.letv.yiboxuetang.model;

public class ChatOptions {

	public boolean getUseSpeaker() {
		return true;
	}
}
