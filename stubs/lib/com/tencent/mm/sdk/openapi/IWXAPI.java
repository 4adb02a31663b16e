// Stand-in for the old WeChat SDK interface IWXAPI: only the member this app calls. Sign-in and
// sharing are not rebuilt; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    /** Records the app id; returns true. */
    boolean registerApp(String appId);
}
