/*
 * Registers the app with the WeChat SDK under Constant.WX_APP_ID each time this broadcast receiver
 * gets an intent, whatever its action.
 */
package com.letv.yiboxuetang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

		// 将该app注册到微信
		msgApi.registerApp(Constant.WX_APP_ID);
	}
}
