// Stand-in for the old Tencent IM SDK listener TIMMessageListener: only the members this app calls.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true when the batch was handled. */
    boolean onNewMessages(List<TIMMessage> messages);
}
