/*
 * Splits a job into a background step that returns a ResponseResult and a callback that receives
 * that result with the Activity.
 */
package com.letv.yiboxuetang.intface;

import android.app.Activity;

import com.letv.yiboxuetang.util.ResponseResult;

public interface IAsyncTask
{
	/**
	 * doInbackground相当于{@linkplain AsyncTask}的doInbackground
	 */
	public ResponseResult doInbackground(Activity context);

	/**
	 * onRecieveData相当于{@linkplain AsyncTask}的回调方法
	 */
	public void onRecieveData(Activity context, ResponseResult result);
}
