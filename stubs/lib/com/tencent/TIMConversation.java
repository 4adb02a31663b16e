// Stand-in for the old Tencent IM SDK class TIMConversation: only the members this app calls.
// A one-to-one conversation; sending hands the message to TIMManager's transport.
package com.tencent;

public class TIMConversation {
    private final String peer;

    TIMConversation(String peer) {
        this.peer = peer;
    }

    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager.getInstance().send(peer, msg, cb);
    }
}
