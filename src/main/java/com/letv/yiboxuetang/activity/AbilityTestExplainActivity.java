/*
 * Shows the explanation screen before the child's ability test. On create it shows a loading
 * state, works out the child's age locally from the stored birth date, then asks the server
 * whether a test can start. The server reply, when it parses, replaces the age text, sets the card
 * pane count and may reveal the continue button. Loading is dismissed only in that reply. Taps go
 * through onClick to the device, login or test screens, and both ways into the test finish this
 * screen.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.ResultTestMain;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.CardPane;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;

public class AbilityTestExplainActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.cardpane, click = false)
	private CardPane cardpane;
	/**
	 * Views injected with click = true send their taps to this activity's onClick.
	 */
	@InjectView(id = R.id.img_back, click = true)
	private View img_back;
	@InjectView(id = R.id.img_device, click = true)
	private ImageView img_device;

	@InjectView(id = R.id.continue_lasttest, click = true)
	private ImageView continue_lasttest;

	@InjectView(id = R.id.tv_babyage)
	private TextView tv_babyage;

	@InjectView(id = R.id.begintest_btn, click = true)
	private Button begintest_btn;

	 @InjectView(id = R.id.img_exceed_age)
	 private ImageView img_exceed_age;
	/**
	 * Parsed reply of the ready-start request; stays null until loadInfo's callback deserializes a
	 * successful response.
	 */
	private ResultTestMain mResultTestMain;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_device:

			// Device settings need a logged-in user; otherwise the login screen opens with
			// SINGLE_TOP, so a login instance already on top is reused rather than stacked.
			if (LeConfig.isLogin) {
				startActivity(new Intent(this, DevicePropertyActivity.class));
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}

			break;
		case R.id.begintest_btn:
			startActivity(new Intent(this, AbilityTestActivity.class));
			finish();
			break;
		case R.id.continue_lasttest:
			// 继续上次测试
			Intent intent = new Intent();
			// The continuetest flag tells the test screen to resume instead of starting fresh;
			// this screen then finishes, like the begin path.
			intent.putExtra("continuetest", true);
			intent.setClass(this, AbilityTestActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abilitytest_explain);
		hideTitleView();
		// Loading is shown before loadInfo starts because only its callback dismisses it.
		showloading("");
		continue_lasttest.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		init();
		loadInfo();
	}

	/**
	 * 加载宝宝信息
	 */
	private void init() {

		LeUser user2 = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (user2 == null) {
			user2 = Tools.restoreLeUser();
		}
		// Without a machine record there is no birth date, so the age text keeps its layout value
		// until the server reply.
		if (Tools.isNotEmpty(user2.machine)) {
			String date_birth = user2.machine.dob;
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Calendar c = Calendar.getInstance();
				// A birth date not in yyyy-MM-dd form throws here, and the catch below leaves the
				// age text and buttons as they were.
				c.setTime(sf.parse(date_birth));
				// Age counts calendar months only, with days not taken into account: four years
				// apart, with birth month March and current month May, gives 4*12 + 2 = 50 months.
				int yearDiffer = Calendar.getInstance().get(Calendar.YEAR) - c.get(Calendar.YEAR);
				int monthDiffer = Calendar.getInstance().get(Calendar.MONTH) - c.get(Calendar.MONTH);
				int monthTotal = monthDiffer + yearDiffer * 12;
				// A child still in its birth month would read 0 months, so it is shown as 1.
				if (monthTotal == 0) {
					monthTotal = 1;
				}

				if (monthTotal < 12) {
					tv_babyage.setText("宝宝当前年龄：" + monthTotal + "个月");
				} else {
					// From 12 months on the text switches to years plus leftover months; 50 gives
					// 4 years 2 months, and an exact multiple such as 48 drops the month part.
					int year = monthTotal / 12;
					int month = monthTotal % 12;
					if (month > 0) {
						tv_babyage.setText("宝宝当前年龄：" + year + "岁" + month + "个月");
					} else {
						tv_babyage.setText("宝宝当前年龄：" + year + "岁");
					}
					
					// 满6岁即超龄
					 if (year >= 6) {
					 img_exceed_age.setVisibility(View.VISIBLE);
					 begintest_btn.setVisibility(View.GONE);
					 }else{
						 img_exceed_age.setVisibility(View.GONE);
						 begintest_btn.setVisibility(View.VISIBLE);
					 }
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 加载状态
	 */
	private void loadInfo() {
		CustomAsyncTask asyncTask = new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Runs off the main thread; the sno of the app's current user, or of the user
				// restored from storage, picks whose test state is asked for.
				LeUser user2 = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (user2 == null) {
					user2 = Tools.restoreLeUser();
				}

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sno", user2.sno);
				String url = HttpUtils.API_URL + "/api/2.0/operation/growth_test/ready_start";
				return HttpUtils.startRequest(url, params, "GET");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult responseResult) {
				if (responseResult.isSuccess()) {
					mResultTestMain = (ResultTestMain) JsonSerializer.getInstance().deserialize(responseResult.data,
							ResultTestMain.class);
				} else {
					toastShow(responseResult.data);
				}
				// The server's age string replaces the locally computed one. The continue button
				// is only ever shown here, never hidden.
				if (Tools.isNotEmpty(mResultTestMain)) {
					tv_babyage.setText("宝宝当前年龄：" + mResultTestMain.age);
					cardpane.setNumber(mResultTestMain.test_counts);
					if (mResultTestMain.can_continue) {//显示继续上次测试
						continue_lasttest.setVisibility(View.VISIBLE);
					}
				}

				// Dismissed after both success and failure replies.
				dismissLoading();
			}
		});
		asyncTask.execute();

	}
}
