/*
 * Shows the phone and password login form, prefilled from the "com.letv.xiaoxiaoban.user"
 * preferences, and enables login only while both fields hold text and the password has at least
 * six non-space characters. Finishing the ripple on the login view calls login(), which posts the
 * credentials through CustomAsyncTask. On success it stores the credentials and the returned user,
 * copies user and bound-device fields into static LeConfig flags, starts the device avatar
 * download, broadcasts a login intent and routes to the next screen. doPageRoute reads
 * LeConfig.isLogin, isDeviceBinded and isInfoFilled, so it must run only after onRecieveData has
 * set them. On failure the input rows shake and the server's message is shown as a toast.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.constant.RequestResultCodeConstant;
import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.socket.SocketInputThread;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.PathUtil;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RippleView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.widget.ClearableEditText;

/**
 * 登陆界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 登录页面
	@InjectView(id = R.id.loginRippleView)
	private RippleView mLoginRippleView;

	/**
	 * Row holding the phone field; it shakes together with the password row when login fails.
	 */
	@InjectView(id = R.id.tel)
	private RelativeLayout mTelephoneNumberLayout;

	@InjectView(id = R.id.password)
	private RelativeLayout mPasswordLayout;

	@InjectView(id = R.id.input_tel)
	private ClearableEditText tel;
	@InjectView(id = R.id.input_password)
	private ClearableEditText password;

	@InjectView(click = true, id = R.id.tv_register)
	private TextView tv_register;

	@InjectView(click = true, id = R.id.login)
	private Button login;

	@InjectView(click = true, id = R.id.find_password)
	private TextView find_pass;

	/**
	 * The back button is made invisible, so it keeps its space, while the upright button is
	 * removed from the layout; initView runs after setContentView so the views it touches exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		hideTitleView();
		mBackImageButton.setVisibility(View.INVISIBLE);
		mUprightButton.setVisibility(View.GONE);
		initView();
	}

	private void initView() {
		// Same preference file and keys that storeUserInfo writes after a successful login.
		SharedPreferences sp = getSharedPreferences("com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE);
		String telNum = sp.getString("user_telephone", "");
		String psd = sp.getString("pwd", "");
		// The keyboard pops up only when neither value is saved; if just one is saved, both fields
		// are still set and the missing one becomes "".
		if (Tools.isEmpty(telNum) && Tools.isEmpty(psd)) {
			showKeyboard();
		} else {
			tel.setText(telNum);
			password.setText(psd);
		}
		find_pass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		find_pass.getPaint().setAntiAlias(true);
		password.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

		// Login starts when the ripple animation completes, not from onClick, which has no case
		// for R.id.login and lets it fall to the default branch.
		mLoginRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView ripple) {
				login();
			}
		});

		// Run once up front so the button state matches any prefilled text before the user types.
		updateBtnStatus();
		tel.addTextChangedListener(new TextWatcher() {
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
				// Re-evaluated after every edit of the phone field.
				updateBtnStatus();
			}
		});
		password.addTextChangedListener(new TextWatcher() {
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
				// Re-evaluated after every edit of the password field.
				updateBtnStatus();
			}
		});

	}
	
	
	/**
	 * Does nothing unless login has succeeded; otherwise picks the next screen from the LeConfig
	 * flags and finishes this activity.
	 */
	private void doPageRoute() {
		if (!LeConfig.isLogin)
			return;
		// Order of checks: an unbound device goes to ConnectWifiActivity2, a bound device with
		// missing info goes to FillInfoPopupActivity, and only a bound device with filled info
		// goes to TabLessActivity, clearing activities above it.
		if (LeConfig.isDeviceBinded) {
			if (LeConfig.isInfoFilled) {
				Intent it = new Intent(this, TabLessActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			} else {
				// 未填写个人信息
				Intent it = new Intent(this, FillInfoPopupActivity.class);
				it.putExtra("fromPage", "LoginActivity");
				startActivity(it);
			}

		} else {
			Intent it = new Intent(this, ConnectWifiActivity2.class);
			startActivity(it);
		}
		// The result is set before finish so a caller that started this screen for a result
		// receives RESULTCODE_LOGIN.
		setResult(RequestResultCodeConstant.RESULTCODE_LOGIN);
		finish();
	}

	/**
	 * 登录
	 */
	private void login() {
		// The form parameters are built from whatever the two fields hold when the task runs and
		// are sent by POST through startRequestEncrypt.
		CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("mobile", tel.getText().toString());
				parameters.put("password", password.getText().toString());
				parameters.put("platform", "android");
				parameters.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequestEncrypt(HttpUtils.API_URL+ "/api/2.0/member/login_encrypt", parameters, "POST");
			}

			@Override
			public void onRecieveData(Activity activity,
					ResponseResult result) {
				// The login event is recorded for every response, whether it succeeds or fails.
				MobclickAgent.onEvent(LoginActivity.this,"EVENT_XIAOXIAOBAN_LOGIN");
				// Success needs both the success flag and a non-empty data payload; anything else
				// takes the failure branch.
				if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
					SocketInputThread.kickOffline = false;
					LeUser user_2 = (LeUser) JsonSerializer.getInstance()
							.deserialize(result.data, LeUser.class);
					// Set before routing, because doPageRoute returns early while isLogin is
					// false.
					LeConfig.isLogin = true;
					// 存储用户名、密码
					storeUserInfo();
					LeXiaoXiaoBanApp.getInstance().setUser(user_2);
					// 本地存储最新的user
					Tools.saveLeUser(user_2);
					// The deserialized user can be null, so every block that reads its fields
					// checks it first.
					if (user_2 != null) {
						LeMachine machine = user_2.machine;
						// 保存tel和用户昵称
						LeConfig.PHONE_NUM = user_2.id;
						LeConfig.nickname = user_2.nickname;

						LeXiaoXiaoBanApp.getInstance().setBaby(machine);
					}

					if (user_2 != null) {
						LeConfig.PHONE_NUM = user_2.id;
						LeConfig.nickname = user_2.nickname;
						if (user_2.machine != null) {
							LeConfig.marker = user_2.machine.marker;
						}

						// The device counts as unbound when machine is null, prints as "null" or
						// has an empty id; in that case the bound-device flags in LeConfig are
						// left as they were.
						if (user_2.machine == null
								|| user_2.machine.toString().equals("null")
								|| !Tools.isNotEmpty(user_2.machine.id)) {
						} else {
							// 保存已绑定的设备信息
							// ip地址在ip字段中
							String ip = user_2.machine.ip;
							if (Tools.isNotNullStr(ip)) {
								StringTokenizer strToken = new StringTokenizer(
										ip, ":");
								LeConfig.g_ServerIP = strToken.nextToken();
								LeConfig.FILE_PORT = Integer.parseInt(strToken
										.nextToken());
							}
							// The avatar download runs on its own task, and routing below does not
							// wait for it.
							if (Tools.isNotEmpty(user_2.machine.avatar)) {
								getBabyAvatar(user_2.machine.avatar);
							}

							LeConfig.isDeviceBinded = true;
							LeConfig.MAC_ID = user_2.machine.id;
							LeConfig.babyname = user_2.machine.name;
							LeConfig.marker = user_2.machine.marker;
							// 是否填完个人信息：昵称（用户名），宝名
							// 如果昵称和宝名都不为空，则说明填完
							if (Tools.isNotEmpty(user_2.nickname)
									&& Tools.isNotEmpty(user_2.machine.name)) {
								LeConfig.isInfoFilled = true;
								// 设备是否激活：true为激活，false未激活
								if (Tools.isNotEmpty(user_2.machine.activate)
										&& !user_2.machine.activate.toString()
												.equals("null")) {
									LeConfig.isDeviceActivated = !user_2.machine.activate.is_expired;
								}
							} else {
								LeConfig.isInfoFilled = false;
							}
						}
					}

					// 本地存储mac及对应宝名列表
					if (user_2 != null) {
						// The machine is passed as it is, even when it is null.
						Tools.saveLeBaby(user_2.machine);
					}
					// 发送登陆成功广播
					Intent okIntent = new Intent(
							"com.letv.xiaoxiaoban.activity.login");
					sendBroadcast(okIntent);
					// The loading dialog is dismissed before doPageRoute may finish this activity.
					dismissLoading();
					MobclickAgent.onProfileSignIn(LeConfig.PHONE_NUM);
					doPageRoute();
				} else {
					// On failure result.data is shown as the toast text, so it carries the
					// server's message in this case.
					dismissLoading();
					// 登录失败
					Animation shake = AnimationUtils.loadAnimation(
							LoginActivity.this, R.anim.anim_shake);
					mTelephoneNumberLayout.startAnimation(shake);
					mPasswordLayout.startAnimation(shake);
					toastShow(result.data);
				}
			}
		});
		// The dialog is given the running task, and its cancel callback adds no handling of its
		// own.
		task.execute();
		showloading(task, "正在登录...", new CancelLoadingDialogListener() {

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * 存储用户名和密码
	 */
	private void storeUserInfo() {
		// Writes the two keys initView reads back on the next launch, each with its own
		// asynchronous apply.
		SharedPreferences sp = getSharedPreferences("com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE);
		sp.edit().putString("user_telephone", tel.getText().toString())
				.apply();
		sp.edit().putString("pwd", password.getText().toString()).apply();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		if (tel != null) {
			tel.setText("");
		}
		if (password != null) {
			password.setText("");
		}
		super.onNewIntent(intent);
	}

	private void updateBtnStatus() {

		// Spaces are removed before checking, so "abc def" counts as six characters and enables
		// login, while "12345" or a phone of only spaces keeps it disabled.
		if (Tools.isEmpty(tel.getText().toString().replaceAll(" ", ""))
				|| Tools.isEmpty(password.getText().toString()
						.replaceAll(" ", ""))
				|| (password.getText().toString().replaceAll(" ", "").length() < 6)) {
			login.setEnabled(false);
			mLoginRippleView.setEnabled(false);
		} else {
			login.setEnabled(true);
			mLoginRippleView.setEnabled(true);
		}
	}

	private void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Handles only register and find password; both open their screen with the left-push
	 * animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			register();
			break;
		case R.id.find_password:
			startActivity(new Intent(LoginActivity.this,
					GetLostPasswordActivity.class));
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Skips empty URLs and the literal text "null", downloads the image in the background, then
	 * saves it as a PNG at the baby avatar path and stores its file URI under "baby_image".
	 */
	private void getBabyAvatar(String url) {
		if (Tools.isEmpty(url) || url.equalsIgnoreCase("null"))
			return;
		SharedPreferences sp = getSharedPreferences("com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE);
		sp.getString("baby_image", "");
		AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				URL imageUrl = null;
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				InputStream is = null;

				try {
					// Any URL or I/O failure is only logged, so the bitmap stays null and
					// onPostExecute writes nothing.
					String pathUrl = params[0];
					imageUrl = new URL(pathUrl);
					conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The stream and connection are released in finally, whether or not decoding
					// worked.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null) {
					String str = PathUtil.getBabyAvatarPath(getApplicationContext());
					File f = new File(str);
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(f);
						// PNG is lossless, so the quality value 100 has no effect on the output.
						result.compress(Bitmap.CompressFormat.PNG, 100, fos);

						// 本地储存
						SharedPreferences sp = getSharedPreferences("com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE);
						sp.edit().putString("baby_image", Uri.fromFile(f).toString())
								.apply();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		asyncTask.execute(url);
	}
	
	/**
	 * 获取家人头像图片，本地化存储
	 * 
	 */
	private void getHeadImage(String path) {
		// Works like getBabyAvatar but writes the elder avatar path and the "parent_image" key,
		// then dismisses loading and routes even when the download failed.
		if (Tools.isNullStr(path)) {
			return;
		}
		AsyncTask<String, Void, Bitmap> asyncTask = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				URL imageUrl = null;
				Bitmap bitmap = null;

				try {
					String pathUrl = params[0];
					imageUrl = new URL(pathUrl);
					HttpURLConnection conn = null;
					conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setRequestMethod("GET");
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {

				if (result != null) {
					String str = PathUtil.getElderAvatarPath(getApplicationContext());
					File f = new File(str);
					FileOutputStream fos = null;
					try {
						// The file is created first if absent, then overwritten by the stream.
						if (!f.exists()) {
							f.createNewFile();
						}
						fos = new FileOutputStream(f);
						result.compress(Bitmap.CompressFormat.PNG, 100, fos);

						// 本地储存
						SharedPreferences sp = getSharedPreferences("com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE);
						sp.edit()
								.putString("parent_image",
										Uri.fromFile(f).toString()).apply();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Runs whether or not a bitmap arrived, so routing happens after every download
				// attempt.
				LoginActivity.this.dismissLoading();
				MobclickAgent.onProfileSignIn(LeConfig.PHONE_NUM);
				// 路由页面
				doPageRoute();

			}
		};
		asyncTask.execute(path);
	}
	
	/**
	 * Waits 200 ms before asking for the soft keyboard; the Timer fires once on its own background
	 * thread and then cancels itself.
	 */
	private void showKeyboard() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) tel.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(tel, 0);
				timer.cancel();
			}
		}, 200);
	}
}
