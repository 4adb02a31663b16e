/*
 * Process-wide chat manager reached through getInstance, which creates the single instance on
 * first call. It lazily creates ChatOptions and keeps one LeConversation per user name, so
 * repeated lookups for a name share one message list.
 */
package com.letv.yiboxuetang.model;

import java.util.Hashtable;

public class LeChatManager {
	/**
	 * Hashtable rejects null keys, so getConversation(null) throws NullPointerException.
	 */
	private Hashtable<String, LeConversation> conversationTable = new Hashtable<String, LeConversation>();
	private static LeChatManager mLeChatManager;
	private ChatOptions mChatOptions;

	private LeChatManager() {

	}

	public static LeChatManager getInstance() {
		if (mLeChatManager == null) {
			mLeChatManager = new LeChatManager();
		}
		return mLeChatManager;
	}

	public ChatOptions getChatOptions() {
		if (mChatOptions == null)
			mChatOptions = new ChatOptions();
		return mChatOptions;
	}
	
	public Object getIncomingVoiceCallBroadcastAction() {
		return null;
	}

	/**
	 * The first call for a name creates and stores the conversation; later calls return that same
	 * object.
	 */
	public LeConversation getConversation(String userName) {
		if (conversationTable.containsKey(userName))
			return conversationTable.get(userName);
		else {
			LeConversation lce = new LeConversation(userName);
			conversationTable.put(userName, lce);
			return lce;
		}
	}

	public void asyncFetchMessage(LeMessage message) {

	}

	public void sendMessage(LeMessage message,
			LeMessageCallBack callBack) {

	}

	public void setMessageListened(LeMessage msg) {
	}
	
	public void ackMessageRead(Object first, Object second) {

	}
}
