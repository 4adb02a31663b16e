/*
 * Runs a password-reset screen that works from a phone number. The user first asks for a
 * verification code, sent as an encrypted POST. They then submit the code with a new password, and
 * on success the screen moves to LoginActivity. A text watcher on each of the four inputs calls
 * updateBtnStatus, which enables or disables both buttons. The isInCountDown flag links the resend
 * countdown to that check, so typing cannot re-enable the code button while the countdown runs.
 * onCreate calls initView, which loads the press animation, sets the first button state, attaches
 * the watchers and installs the click handlers.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.StringInfoMatch;
import com.letv.yiboxuetang.util.Tools;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.widget.ClearableEditText;

public class GetLostPasswordActivity extends BaseActivity implements OnClickListener{
	@InjectView(id=R.id.input_tel,click=true)
	private ClearableEditText input_tel;
	@InjectView(id=R.id.input_verifycode,click=true)
	private ClearableEditText input_verifycode;
	@InjectView(id=R.id.input_newpassword,click=true)
	private ClearableEditText input_newpassword;
	@InjectView(id=R.id.input_affirm_newpassword,click=true)
	private ClearableEditText input_affirm_newpassword;
	@InjectView(id=R.id.get_verify_code,click=true)
	private Button getVerifyCodeBtn;
	@InjectView(id=R.id.btn_submit_ok,click=true)
	private Button btn_submit_ok;
	@InjectView(id=R.id.tv_back,click=true)
	private TextView tv_back;
	private Animation pressedAnimation;
	
	
	/**
	 * True from a successful code request until the countdown finishes; updateBtnStatus reads it
	 * so a text edit does not re-enable the code button mid-countdown.
	 */
	private boolean isInCountDown = false;
	/**
	 * Kept in a field so onDestroy can cancel it; otherwise ticks would keep writing to the button
	 * after the screen is gone.
	 */
	private CountDownTimer countDownTimer;
	private final StringInfoMatch stringMatch = new StringInfoMatch();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_lost_password_layout);
		
		initView();
		this.hideTitleView();
	}
	
	@Override
	protected void onDestroy() {
		// Null until a code request has succeeded at least once.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Each watcher acts only in afterTextChanged, so any edit in any of the four fields recomputes
	 * both buttons' enabled state.
	 */
	private void addEditTextListener() {
		input_tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateBtnStatus();
			}
		});
		input_verifycode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateBtnStatus();
			}
		});
		
		input_newpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateBtnStatus();
			}
		});
		input_affirm_newpassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateBtnStatus();
			}
		});
	}
	private void initView() {
		pressedAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pressed);
		// Runs before the watchers exist, so the starting state reflects the empty fields: both
		// buttons begin disabled.
		updateBtnStatus();
		addEditTextListener();
		//弹出软键盘
		 final Timer timer = new Timer();
		 // java.util.Timer runs the task on its own thread after 200 ms, and the task cancels the
		 // timer after its single run so that thread ends.
		 timer.schedule(new TimerTask() {
		        public void run() {
		        	InputMethodManager inputManager = (InputMethodManager) input_tel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		   		    inputManager.showSoftInput(input_tel, 0);
		   		    timer.cancel();
		        }
		    }, 200);
		
			
		getVerifyCodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Disabling first blocks repeat taps. Only the failed-response path below
				// re-enables it; on success the countdown takes over the button.
				getVerifyCodeBtn.setEnabled(false);
				if (Tools.isEmpty(input_tel.getText().toString())) {
					toastShow(getString(R.string.toast_input_tel));
				} else if(!stringMatch.ifMatchPhoneFormat(input_tel.getText().toString().trim())){
					toastShow("请输入正确的手机号码！");
				}else {
					// The request is not sent on the tap itself but when the press animation ends.
					v.startAnimation(pressedAnimation);
					pressedAnimation.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							new CustomAsyncTask(GetLostPasswordActivity.this, new IAsyncTask() {
								@Override
								public ResponseResult doInbackground(Activity activity) {		
									HashMap<String, Object> parameter = new HashMap<String, Object>();
									parameter.put("mobile", input_tel.getText().toString().trim());
									parameter.put("key", "YOUR_API_KEY");
									parameter.put("type", 3);
									// Uses the encrypted request helper, unlike the
									// password-change call below, which uses startRequest.
									ResponseResult mresult = HttpUtils.startRequestEncrypt(
											HttpUtils.HOST_API + "/api/2.0/member/code_encrypt", parameter,
											"POST");
									return mresult;
								}

								@Override
								public void onRecieveData(Activity activity, ResponseResult result) {
									if (result.isSuccess()) {
										startCountDown();
									} else {
										// The server's message is shown only when it is non-empty;
										// the button is re-enabled either way.
										if (Tools.isNotNullStr(result.data)) {
											toastShow(result.data);
										}
										if (!getVerifyCodeBtn.isEnabled()) {
											getVerifyCodeBtn.setEnabled(true);
										}
									}
								}
							}).execute();
						}
					});
				}
			}
		});
		
		btn_submit_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: code, then password, then match. The first failure shows a
				// toast and sends nothing. The six-character minimum is enforced only by
				// updateBtnStatus keeping this button disabled.
				if (Tools.isEmpty(input_verifycode.getText().toString())) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.input_verifycode),
							Toast.LENGTH_SHORT).show();
				} else if (Tools.isEmpty(input_newpassword.getText().toString())) {
					toastShow(getString(R.string.toast_input_password));
				} else if(!input_newpassword.getText().toString().equals(input_affirm_newpassword.getText().toString())){
					toastShow(getString(R.string.toast_password_inconformity));
				}else {
					final String telString = input_tel.getText().toString().trim();
					final String password = input_newpassword.getText().toString();
					final String verifyCode = input_verifycode.getText().toString();
					new CustomAsyncTask(GetLostPasswordActivity.this, new IAsyncTask() {

						@Override
						public ResponseResult doInbackground(Activity activity) {
							// The fields are read when submit is clicked, not when the background
							// task runs.
							HashMap<String, Object> parameter = new HashMap<String, Object>();
							parameter.put("mobile", telString);
							parameter.put("new_password", password);
							parameter.put("code", verifyCode);
							parameter.put("key", "YOUR_API_KEY");
							ResponseResult mresult = HttpUtils.startRequest(
									HttpUtils.HOST_API + "/api/2.0/member/change-password", parameter,
									"POST");
							return mresult;
						}

						@Override
						public void onRecieveData(Activity activity, ResponseResult result) {
							// result.data is shown on both success and failure.
							toastShow(result.data);
							if (result.isSuccess()) {
								Intent intent = new Intent(GetLostPasswordActivity.this,LoginActivity.class);
				        		// With SINGLE_TOP, a LoginActivity already at the top of the task
				        		// is reused instead of stacked again; finish then drops this
				        		// screen.
				        		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				        		startActivity(intent);
				        		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				        		finish();
							}
						}
					}).execute();
				}

			}
		});
	}
	
	private void startCountDown() {
		isInCountDown = true;
		getVerifyCodeBtn.setEnabled(false);
		// Counts down 100000 ms with 1000 ms ticks. The label shows whole seconds by integer
		// division, e.g. 99876 ms left gives 99876 / 1000 = 99, so the label reads 99s.
		countDownTimer = new CountDownTimer(100000, 1000) {
			public void onTick(long millisUntilFinished) {
				getVerifyCodeBtn.setText("再次获取("+millisUntilFinished / 1000+"s)");
			}
			public void onFinish() {
				// Re-enables the button when the countdown ends, whatever the phone field holds.
				isInCountDown = false;
				getVerifyCodeBtn.setEnabled(true);
				getVerifyCodeBtn.setText("获取验证码");
			}
		}.start();
	}
	
	/**
	 * Code button: off when the phone is empty, on otherwise unless a countdown runs. Submit:
	 * needs phone and code non-empty and both password fields at least 6 characters; the two
	 * passwords must match only on click. Example: new password "12345" keeps submit off.
	 */
	private void updateBtnStatus() {
		if (Tools.isEmpty(input_tel.getText().toString())) {
			//不可用 
			getVerifyCodeBtn.setEnabled(false);
		} else {
			//可用
			if (!isInCountDown)
				getVerifyCodeBtn.setEnabled(true);
		}
		if (!Tools.isEmpty(input_tel.getText().toString()) && !Tools.isEmpty(input_verifycode.getText().toString())
				&& !Tools.isEmpty(input_newpassword.getText().toString())&&input_newpassword.getText().toString().length() >= 6&&
				input_affirm_newpassword.getText().toString().length() >= 6) {
			btn_submit_ok.setEnabled(true);
		} else {
			btn_submit_ok.setEnabled(false);
		}
	}
	
	/**
	 * Only the back label is handled here and closes the screen; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
