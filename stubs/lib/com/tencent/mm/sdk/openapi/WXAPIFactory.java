// Stand-in for the old WeChat SDK class WXAPIFactory: only the member this app calls. The API it
// makes just records the registered app id and reports success.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    static final class Api implements IWXAPI {
        String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }
    }
}
