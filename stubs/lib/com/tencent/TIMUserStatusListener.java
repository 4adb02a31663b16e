// Stand-in for the old Tencent IM SDK listener TIMUserStatusListener: only the members this app calls.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
