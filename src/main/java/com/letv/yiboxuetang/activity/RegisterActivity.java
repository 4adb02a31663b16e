/*
 * Drives a phone-number sign-up screen: it requests an SMS verification code, runs a cooldown on
 * the code button, checks the form, and posts the registration before opening the login screen.
 * Text watchers on all four inputs call updateBtnStatus, which enables the code button and the
 * next-step button from the current field contents. The code-button handler and startCountDown
 * share isInCountDown, so typing during the cooldown does not re-enable the button. Both network
 * calls go through CustomAsyncTask, building a parameter map in doInbackground and reacting to the
 * ResponseResult in onRecieveData. onCreate runs initView before showKeyboard.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.letv.yiboxuetang.constant.RequestResultCodeConstant;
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

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * click = true routes taps on the close text to this class's onClick, which finishes the
	 * screen.
	 */
	@InjectView(id = R.id.tv_close, click = true)
	private TextView tv_close;
	@InjectView(id = R.id.get_captcha)
	private Button get_captcha;
	@InjectView(id = R.id.input_tel)
	private ClearableEditText input_tel;
	@InjectView(id = R.id.input_captcha)
	private ClearableEditText input_captcha;
	@InjectView(id = R.id.input_password)
	private ClearableEditText input_password;
	@InjectView(id = R.id.input_confirm_password)
	private ClearableEditText input_confirm_password;
	@InjectView(id = R.id.btn_next_step)
	private Button btn_next_step;
	/**
	 * True while the resend cooldown runs; updateBtnStatus reads it so that a text change cannot
	 * re-enable the code button early, and only the countdown's onFinish clears it.
	 */
	private boolean isInCountDown = false;
	private final StringInfoMatch stringMatch = new StringInfoMatch();

	/**
	 * Loaded once in initView and reused on every tap of the code button; the code request is sent
	 * from this animation's end callback.
	 */
	private Animation pressedAnimation;

	/**
	 * Each watcher reacts only in afterTextChanged, so any edit to any of the four fields
	 * re-evaluates both buttons through updateBtnStatus.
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

		input_captcha.addTextChangedListener(new TextWatcher() {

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

		input_password.addTextChangedListener(new TextWatcher() {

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

		input_confirm_password.addTextChangedListener(new TextWatcher() {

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
		// Sets the starting button state before any text arrives; with all fields empty, both
		// buttons start disabled.
		updateBtnStatus();
		addEditTextListener();
		pressedAnimation = AnimationUtils.loadAnimation(this,
				R.anim.anim_pressed);
		get_captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				String tel = input_tel.getText().toString().trim();
				boolean isMatchPhoneNumberFormat = stringMatch
						.ifMatchPhoneFormat(tel);
				// The trimmed number must pass the phone format check; otherwise a toast is shown
				// and the button stays enabled for another try.
				if (isMatchPhoneNumberFormat == false) {
					toastShow("请输入正确的手机号码！");
				} else {
					// Disabling the button at once blocks repeated taps while the animation and
					// request are in flight.
					v.setEnabled(false);
					v.startAnimation(pressedAnimation);
					pressedAnimation
							.setAnimationListener(new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The request is built and executed only inside
									// onAnimationEnd, so nothing is sent until the press animation
									// finishes.
									new CustomAsyncTask(
											RegisterActivity.this,
											new IAsyncTask() {

												@Override
												public ResponseResult doInbackground(
														Activity activity) {
													HashMap<String, Object> params = new HashMap<String, Object>();
													params.put("mobile",
															input_tel.getText()
																	.toString());
													params.put("key",
															"YOUR_API_KEY");
													params.put("type", 2);
													return HttpUtils
															.startRequestEncrypt(
																	HttpUtils.HOST_API
																			+ "/api/2.0/member/code_encrypt",
																	params,
																	"POST");

												}

												@Override
												public void onRecieveData(
														Activity activity,
														ResponseResult result) {
													// On success the countdown keeps the button
													// disabled; on failure the server message, if
													// non-empty, is shown and the button is re-enabled
													// for a retry.
													if (result.isSuccess()) {
														startCountDown();

													} else {
														if (Tools.isNotNullStr(result.data)) {
															toastShow(result.data);
														}
														v.setEnabled(true);
													}

												}

											}).execute();
								}

							});

				}
			}
		});

		btn_next_step.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These checks cover what updateBtnStatus gates and add the one rule it does not
				// check: password and confirmation must match exactly, so "abc123" against
				// "abc124" stops here with a toast.
				if (Tools.isEmpty(input_tel.getText().toString())) {
					toastShow(getString(R.string.toast_input_tel));
					return;
				}

				if (Tools.isEmpty(input_captcha.getText().toString())) {
					toastShow(getString(R.string.input_verifycode));
					return;
				}

				if (Tools.isEmpty(input_password.getText().toString())) {
					toastShow(getString(R.string.toast_input_password));
					return;
				}

				if (Tools.isEmpty(input_confirm_password.getText().toString())) {
					toastShow(getString(R.string.toast_affirm_password));
					return;
				}

				if (!input_password.getText().toString()
						.equals(input_confirm_password.getText().toString())) {
					toastShow(getString(R.string.toast_password_inconformity));
					return;
				}

				new CustomAsyncTask(RegisterActivity.this, new IAsyncTask() {

					@Override
					public ResponseResult doInbackground(Activity activity) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("mobile", input_tel.getText().toString().trim());
						params.put("password", input_password.getText()
								.toString());
						params.put("code", input_captcha.getText());
						params.put("platform", "android");
						params.put("token", "test");
						params.put("key", "YOUR_API_KEY");
						return HttpUtils.startRequestEncrypt(HttpUtils.HOST_API
								+ "/api/2.0/member/register_encrypt", params,
								"POST");
					}

					@Override
					public void onRecieveData(Activity activity,
							ResponseResult result) {
						// On success the login screen is opened with FLAG_ACTIVITY_SINGLE_TOP, so
						// a LoginActivity already at the top of the stack is reused rather than
						// stacked again; this screen is not finished here.
						if (result.isSuccess()) {
							toastShow("成功");
							Intent intent = new Intent(RegisterActivity.this,
									LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// The result code is set before login starts so that whichever screen
							// launched this one receives RESULTCODE_REGIST.
							setResult(RequestResultCodeConstant.RESULTCODE_REGIST);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						} else {
							// On failure only a non-empty server message is shown, and every field
							// keeps what was entered.
							if (Tools.isNotNullStr(result.data)) {
								toastShow(result.data);
							}
						}
					}
				}).execute();
			}
		});
	}

	/**
	 * The keyboard is requested 200 ms after the call, once, on a Timer that cancels itself after
	 * its single run so its thread does not linger.
	 */
	private void showKeyboard() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) input_tel
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(input_tel, 0);
				timer.cancel();
			}
		}, 200);
	}

	/**
	 * The flag is set and the button disabled before the timer starts, so any updateBtnStatus call
	 * during the cooldown leaves the button disabled.
	 */
	private void startCountDown() {
		this.isInCountDown = true;
		get_captcha.setEnabled(false);
		// Runs 100 seconds with a tick each second; the label shows whole seconds left, so 99500
		// ms remaining is shown as 99 by integer division.
		CountDownTimer countDownTimer = new CountDownTimer(100 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				get_captcha.setText("再次获取(" + millisUntilFinished / 1000 + "s)");
			}

			@Override
			public void onFinish() {
				// The button is re-enabled even if the phone field is now empty; the next text
				// change disables it again through updateBtnStatus.
				RegisterActivity.this.isInCountDown = false;
				get_captcha.setEnabled(true);
				get_captcha.setText("获取验证码");
			}

		};
		countDownTimer.start();
	}

	/**
	 * The code button follows only the phone field and the cooldown flag; the next-step button
	 * needs phone, code and password non-empty and both passwords at least 6 characters, so a
	 * 5-character password keeps it disabled. Whether the two passwords match is left to the click
	 * handler.
	 */
	private void updateBtnStatus() {
		if (Tools.isEmpty(input_tel.getText().toString())) {
			get_captcha.setEnabled(false);
		} else {
			if (!isInCountDown) {
				get_captcha.setEnabled(true);
			}
		}

		if (!Tools.isEmpty(input_tel.getText().toString())
				&& !Tools.isEmpty(input_captcha.getText().toString())
				&& !Tools.isEmpty(input_password.getText().toString())
				&& input_password.getText().toString().length() >= 6
				&& input_confirm_password.getText().toString().length() >= 6) {
			btn_next_step.setEnabled(true);
		} else {
			btn_next_step.setEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		hideTitleView();
		initView();
		showKeyboard();
	}

	@Override
	public void onClick(View v) {
		// Only the close view is handled; taps reaching here from any other id fall through the
		// switch and do nothing.
		switch (v.getId()) {
		case R.id.tv_close:
			finish();
			break;
		}
	}
}
