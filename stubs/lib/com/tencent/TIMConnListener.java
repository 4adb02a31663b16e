// Stand-in for the old Tencent IM SDK listener TIMConnListener: only the members this app calls.
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
