/*
 * Shows a system message passed in the launching intent under "MessageItem" (title, creation time
 * and content), then asks the server for that message by id with the current user's sno.
 * initialize must run before requestDatas because the request URL is built from item.id. Responses
 * are filtered down to successful ones, and the view keeps showing only the data that came with
 * the intent.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.model.LeSysMessage;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("SetJavaScriptEnabled")
public class MessageDetailsActivity extends BaseActivity {

	@InjectView(id = R.id.main)
	private LinearLayout main;
	@InjectView(id = R.id.title)
	private TextView title;
	@InjectView(id = R.id.time)
	private TextView time;
	@InjectView(id = R.id.content)
	private TextView content;

	/**
	 * Set in initialize from the intent extra; if the extra is missing it is null and initialize
	 * throws on the first field access.
	 */
	private LeSysMessage item;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagedetails);
		setTitle("消息详情");
		initialize();
		initialView();
		initialListener();
		// Called last so item is already populated when the URL is built.
		requestDatas();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void requestDatas() {
		Async.start(new Func0<ResponseResult>() {
			public ResponseResult call() {
				// The request runs on the io scheduler and needs a logged-in user, since it reads
				// user.sno.
				LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("sno", user.sno);
				param.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/member/message/" + item.id, param, "GET");
			};
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
		// 数据合法性过滤
				.filter(new Func1<ResponseResult, Boolean>() {
					@Override
					public Boolean call(ResponseResult result) {
						// Lets a result through only when it is non-null, non-empty and
						// successful; anything else is dropped, so the subscriber never sees
						// failures.
						return result != null && Tools.isNotEmpty(result)
								? result.isSuccess() : false;
					}
				}).doOnCompleted(new Action0() {

					@Override
					public void call() {
					}
				}).subscribe(new Action1<ResponseResult>() {
					@Override
					public void call(ResponseResult result) {
						result.isSuccess();
					}
				});
	}

	private void initialize() {
		// The extra must be a Serializable LeSysMessage, or the cast throws ClassCastException.
		item = (LeSysMessage) getIntent().getSerializableExtra("MessageItem");
		title.setText(item.title);
		time.setText(item.created_at);
		content.setText(item.content);
	}

	private void initialView() {

	}

	private void initialListener() {

	}

}
