// Stand-in for the old Tencent IM SDK class TIMElem: one element of a message; only the members this app calls.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
