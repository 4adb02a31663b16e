// Stand-in for the old Tencent IM SDK callback type TIMValueCallBack: only the members this app calls.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
