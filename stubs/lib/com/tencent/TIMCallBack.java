// Stand-in for the old Tencent IM SDK callback type TIMCallBack: only the members this app calls.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
