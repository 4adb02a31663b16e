// Stand-in for the old Tencent IM SDK enum TIMConversationType: only the value this app uses.
package com.tencent;

public enum TIMConversationType {
    C2C
}
