/*
 * Single callback through which a ResponseResult reaches the listener.
 */
package com.letv.yiboxuetang.intface;

import com.letv.yiboxuetang.util.ResponseResult;

public interface IResponseListener{
	public void onRecieveData(ResponseResult result);
}
