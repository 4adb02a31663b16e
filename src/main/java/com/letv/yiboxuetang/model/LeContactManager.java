/*
 * Singleton contact manager created lazily by getInstance; LeMessage.setReceipt asks it whether a
 * receipt name is known and registers new contacts.
 */
package com.letv.yiboxuetang.model;

public class LeContactManager {
	public static LeContactManager mLeContactManager;

	private LeContactManager() {

	}

	public static LeContactManager getInstance() {
		if (null == mLeContactManager)
			mLeContactManager = new LeContactManager();
		return mLeContactManager;
	}

	public LeContact getContactByUserName(String userName) {
		return null;
	}

	public boolean contains(CharSequence memberId) {
		return false;
	}

	public void addContactInternal(LeContact contact) {
	}
}
