/*
 * Holds the ordered message list and unread count for one user name; messages are appended by
 * addMessage and read back by position.
 */
package com.letv.yiboxuetang.model;

import java.util.ArrayList;
import java.util.List;

public class LeConversation {

    private String username;
    private List<LeMessage> messages = new ArrayList<LeMessage>();
    private final static String TAG = "conversation";
    private int unreadMsgCount = 0;

    private boolean isGroup = false;
    private LeContact opposite = null;

    public LeConversation() {}

    public LeConversation(String username) {
        this();
        this.username = username;
    }

    public int getMsgCount() {
        return messages.size();
    }

    /**
     * Valid positions run from 0 to getMsgCount() - 1; anything else throws
     * IndexOutOfBoundsException.
     */
    public LeMessage getMessage(int location) {
        return messages.get(location);
    }

	public void addMessage(LeMessage message) {
		messages.add(message);
	}

    public void clear() {
        messages.clear();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, since the index becomes -1.
     */
    public LeMessage getLastMessage() {
        return messages.get(messages.size() - 1);
    }

	// compares against the raw msgTime field (seconds)
	public boolean contains(long msgTime) {
		// Linear scan that returns true at the first message whose time matches exactly.
		for (LeMessage m : messages) {
			if (m.msgTime == msgTime)
				return true;
		}
		return false;
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}
}
