/*
 * Lets the user send free-text feedback. The header's right button posts the text with the current
 * user's sno to the feedback API. On success it closes the screen with a slide animation. A text
 * watcher only recolours that button, depending on whether the box holds anything besides spaces,
 * and the click handler repeats the same check before sending.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

/**
 * 意见反馈
 */
public class SettingFeedbackActivity extends BaseActivity {

	@InjectView(id = R.id.feedbackEditText)
	private EditText mFeedbackEditText;

	private LeUser mLeUser;

	private void initView() {
		// Must be set before any send, because the background request reads sno from this field
		// through the activity.
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		mUprightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text made only of spaces counts as empty and gets a toast instead of a request.
				if (Tools.isNotEmpty(mFeedbackEditText.getText().toString().replaceAll(" ", ""))) {
					new CustomAsyncTask(SettingFeedbackActivity.this, new IAsyncTask() {

						@Override
						public ResponseResult doInbackground(Activity activity) {
							String sno = ((SettingFeedbackActivity) activity).mLeUser.sno;
							HashMap params = new HashMap();
							params.put("sno", sno);
							// The comment is sent as typed, spaces included; only the emptiness
							// check ignores them.
							params.put("comment", mFeedbackEditText.getText().toString());
							params.put("key", "YOUR_API_KEY");
							String url = HttpUtils.API_URL + "/api/2.0/system/feedback";
							return HttpUtils.startRequest(url, params, "POST");
						}

						@Override
						public void onRecieveData(Activity activity, ResponseResult result) {
							if (result.isSuccess()) {
								toastShow("感谢您的及时反馈，我们马上去处理");
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							} else {
								// On failure the server's message is shown if there is one;
								// otherwise the user gets no message.
								if (Tools.isNotNullStr(result.data)) {
									toastShow(result.data);
								}
							}
						}
					}).execute();
				} else {
					Toast.makeText(getApplicationContext(), "请输入反馈内容!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback_layout);
		setTitle("意见反馈");
		mUprightButton.setVisibility(View.VISIBLE);
		mUprightButton.setText("发表");
		initView();

		mFeedbackEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the colour changes here, so the button stays clickable while the box is
				// empty.
				if (Tools.isEmpty(s.toString().replaceAll(" ", ""))) {
					mUprightButton.setTextColor(0xff858394);
				} else {
					mUprightButton.setTextColor(0xfff16122);
				}
			}
		});

	}
}
