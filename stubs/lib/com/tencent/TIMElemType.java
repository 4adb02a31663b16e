// Stand-in for the old Tencent IM SDK enum TIMElemType: only the values this app uses.
package com.tencent;

public enum TIMElemType {
    Text, Image
}
