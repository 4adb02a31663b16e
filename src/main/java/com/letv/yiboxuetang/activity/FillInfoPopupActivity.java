/*
 * Runs the screen where a user fills in the baby's and the parent's profile and sends both to the
 * server. onCreate loads the appellation choices and the current user, then fetches the machine
 * record, and its callback fetches the parent record to prefill the form. Every text, radio, date
 * or appellation change calls updateBtnStatus, which enables submit only when the required fields
 * are filled. Submit checks height and weight, then chains two requests: the machine PUT, then on
 * success the parent PUT, then local saving and a jump to the home tab. Avatar choices come back
 * through onActivityResult, are uploaded, and the returned values are sent with those later PUTs.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImageUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.PathUtil;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.StringInfoMatch;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.YearMonthDayPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

/**
 * 填写时光机信息
 */
@SuppressLint("InflateParams")
public class FillInfoPopupActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
	/**
	 * Views injected by id; the click flag hooks them to this activity's onClick, which is the
	 * only place tv_ch and textview_birth get their click handling.
	 */
	@InjectView(click = true, id = R.id.babyImageView)
	private ImageView babyImageView;
	@InjectView(click = true, id = R.id.parentImageView)
	private ImageView parentImageView;
	@InjectView(click = true, id = R.id.edittext_babyname)
	private EditText edittext_babyname;
	@InjectView(click = true, id = R.id.parent_nickname_edit)
	private EditText parent_nickname_edit;
	@InjectView(click = true, id = R.id.appellations_textview)
	private TextView appellations_textview;
	@InjectView(click = true, id = R.id.edittext_tall)
	private EditText edittext_tall;
	@InjectView(click = true, id = R.id.edittext_weight)
	private EditText edittext_weight;
	@InjectView(click = true, id = R.id.textview_birth)
	private TextView textview_birth;
	@InjectView(click = true, id = R.id.tv_ch)
	private TextView tv_ch;
	private Button enter;
	private RadioButton radioButton1, radioButton2;
	/**
	 * Gender code sent to the server: set at submit to 0 when radioButton1 is checked and 1 when
	 * radioButton2 is, and left at 1 if neither is.
	 */
	private int mGender = 1;
	private AlertDialog alertDialog;
	private AlertDialog.Builder builder;
	/**
	 * Set from the picker result; while BabyUri is null, each gender change swaps in the matching
	 * default baby avatar.
	 */
	private Uri ParentUri, BabyUri;
	/**
	 * Parent record fetched from the server; only its nickname and callname are read, to prefill
	 * the form.
	 */
	private LeUser mLeUserGetted;
	/**
	 * Current user from the application, read again in onResume and restored from local storage if
	 * missing; its sno and machine id build the request URLs.
	 */
	private LeUser mLeUser;
	private LeMachine mLeBaby;
	/**
	 * Intent extra checked for the substrings BindDeviceActivity and LoginActivity to decide where
	 * back navigation returns.
	 */
	private String fromPage;// Activity来源页面
	private static final int REQUEST_PARENT_IMAGE = 100;// 照片选择
	private static final int REQUEST_BABY_IMAGE = 101; // 照片选择
	/**
	 * Chosen photos are scaled and cropped to 300 by 300 before display.
	 */
	private static final int REQUIRED_WIDTH = 300;
	private static final int REQUIRED_HEIGHT = 300;
	private String[] mArrName;
	/**
	 * Replaced in initData by a fixed-size view of mArrName; the appellation dialog and MyAdapter
	 * both read from it.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Server values returned by the avatar uploads; they stay null until an upload succeeds, and
	 * the PUTs send whatever they hold at that moment.
	 */
	private String parentAvatar, babyAvatar;
	/**
	 * Callname sent with the parent PUT; overwritten by the server record, by a dialog choice, and
	 * finally by tv_ch's text just before the PUT.
	 */
	private String mApellationName = "爸爸";
	private RelativeLayout girllyt, boylyt;
	/**
	 * Baby's age in whole months, written by checkBabyAge.
	 */
	private int totalMonth;
	private final StringInfoMatch stringMatch = new StringInfoMatch();

	/**
	 * 计算宝宝月龄
	 */
	private void checkBabyAge() {
		// Counts calendar months only and ignores the day: a baby born in March, checked in
		// January two years later, gets (2 * 12) + (0 - 2) = 22. Zero becomes 1, so a baby born
		// this month counts as one month; an unparsable date leaves totalMonth unchanged.
		LeUser leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (leUser != null && Tools.isNotEmpty(leUser.machine)) {
			String birVal = leUser.machine.dob;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Calendar startCal = Calendar.getInstance();
				startCal.setTime(format.parse(birVal));

				Calendar endCal = Calendar.getInstance();
				totalMonth = (endCal.get(Calendar.YEAR) - startCal
						.get(Calendar.YEAR)) * 12
						+ (endCal.get(Calendar.MONTH) - startCal
								.get(Calendar.MONTH));
				if (totalMonth == 0) {
					totalMonth = 1;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取宝宝信息
	 */
	private void getBabyInfo() {
		// Nothing is fetched without a machine id, and the parent record is then not fetched
		// either, because getParentInfo is only started from this callback.
		if (mLeUser != null && mLeUser.machine != null
				&& Tools.isNotEmpty(mLeUser.machine.id)) {
			// The loading indicator shown here is dismissed at the end of getParentInfo's
			// callback.
			showloading("");
			new CustomAsyncTask(FillInfoPopupActivity.this, new IAsyncTask() {

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("sno", mLeUser.sno);
					params.put("key", "YOUR_API_KEY");
					return HttpUtils.startRequest(HttpUtils.API_URL
							+ "/api/2.0/member/machine/" + mLeUser.machine.id,
							params, "GET");
				}

				@Override
				public void onRecieveData(Activity activity,
						ResponseResult data) {
					// On failure the fields stay empty, but the parent fetch below still runs.
					// Gender 0 checks radioButton1, any other value checks radioButton2; checking
					// a radio also fires onCheckedChanged, which refreshes the button.
					if (data.isSuccess() && Tools.isNotNullStr(data.data)) {
						mLeBaby = JsonSerializer.getInstance().deserialize(
								data.data, LeMachine.class);
						if (mLeBaby != null) {
							edittext_babyname.setText(mLeBaby.name);
							textview_birth.setText(mLeBaby.dob);
							if (mLeBaby.gender == 0) {
								radioButton1.setChecked(true);
								radioButton2.setChecked(false);
								// The default avatar is shown only while the user has not picked a
								// photo, so a chosen picture is not overwritten.
								if (Tools.isNullStr(BabyUri)) {
									babyImageView
											.setImageResource(R.drawable.defaut_baby_avtar_female);
								}
							} else {
								radioButton2.setChecked(true);
								radioButton1.setChecked(false);
								if (Tools.isNullStr(BabyUri)) {
									babyImageView
											.setImageResource(R.drawable.defaut_baby_avtar_male);
								}
							}
						}
					}

					// 获取家长信息
					getParentInfo();
				}
			}).execute("请检查网络连接!");
		}
	}

	/**
	 * 获取家长信息
	 */
	private void getParentInfo() {
		if (mLeUser != null) {
			new CustomAsyncTask(FillInfoPopupActivity.this, new IAsyncTask() {

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("key", "YOUR_API_KEY");
					return HttpUtils.startRequest(HttpUtils.API_URL
							+ "/api/2.0/member/"
							+ mLeUser.sno, params, "GET");
				}

				@Override
				public void onRecieveData(Activity activity,
						ResponseResult data) {
					// Prefills the nickname and keeps the server callname; tv_ch itself is not
					// changed here and keeps what initData found.
					if (data.isSuccess() && Tools.isNotNullStr(data.data)) {
						mLeUserGetted = JsonSerializer.getInstance()
								.deserialize(data.data, LeUser.class);
						if (Tools.isNotEmpty(mLeUserGetted)) {
							parent_nickname_edit
									.setText(mLeUserGetted.nickname);
							mApellationName = mLeUserGetted.callname;
						}
					}

					// Runs whether or not the request succeeded, so the button state and the
					// loading indicator are settled in both cases.
					updateBtnStatus();
					dismissLoading();
				}
			}).execute("请检查网络连接!");
		}
	}

	private void initData() {
		Resources res = getResources();
		// Loads the appellation names shown in the dialog; initData runs before initView in
		// onCreate.
		mArrName = res.getStringArray(R.array.appellation_array_name);
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();

		Intent intent = getIntent();
		if (intent != null) {
			fromPage = intent.getStringExtra("fromPage");
		}

		list = Arrays.asList(mArrName);

		// Shows the first appellation entry that contains the stored callname, and stops at the
		// first match; with no match tv_ch keeps its layout text.
		if (mArrName != null && mArrName.length > 0) {
			if (mLeUser != null && Tools.isNotEmpty(mLeUser.callname)) {
				for (int i = 0; i < mArrName.length; i++) {
					String temp = mArrName[i];
					if (temp.contains(mLeUser.callname)) {
						tv_ch.setText(temp);
						return;
					}
				}
			}
		}
	}

	private void initListener() {
		// 注册监听事件
		girllyt.setOnClickListener(this);
		boylyt.setOnClickListener(this);
		radioButton1.setOnCheckedChangeListener(this);
		radioButton2.setOnCheckedChangeListener(this);
		enter.setOnClickListener(this);
		// Submit starts disabled; only updateBtnStatus turns it on.
		enter.setClickable(false);
		enter.setEnabled(false);
		edittext_babyname.addTextChangedListener(this);
		parent_nickname_edit.addTextChangedListener(this);
		edittext_tall.addTextChangedListener(this);
		edittext_weight.addTextChangedListener(this);
	}

	private void initView() {
		girllyt = (RelativeLayout) findViewById(R.id.girllyt);
		boylyt = (RelativeLayout) findViewById(R.id.boylyt);
		radioButton1 = (RadioButton) findViewById(R.id.radio1);
		radioButton2 = (RadioButton) findViewById(R.id.radio2);
		enter = (Button) findViewById(R.id.click);
		enter.setEnabled(false);
		// Title bar back button: same routing as the hardware back key in onKeyDown, except that
		// with no fromPage it simply finishes.
		mBackImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Tools.isNotEmpty(fromPage)) {
					if (fromPage.contains("BindDeviceActivity")) {
						Intent intent = new Intent(FillInfoPopupActivity.this,
								ConnectWifiActivity2.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else if (fromPage.contains("LoginActivity")) {
						Intent intent = new Intent(FillInfoPopupActivity.this,
								LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
				finish();
			}
		});
		// This listener replaces the injected click handling for the baby image. It passes the
		// avatar file path to the picker, and the result returns under REQUEST_BABY_IMAGE.
		babyImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FillInfoPopupActivity.this,
						SelectPicPopupWindow.class);
				intent.putExtra("avatar_path",
						PathUtil.getBabyAvatarPath(getApplicationContext()));
				startActivityForResult(intent, REQUEST_BABY_IMAGE);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		parentImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same flow as the baby image, but with the parent avatar path and
				// REQUEST_PARENT_IMAGE.
				Intent intent = new Intent(new Intent(FillInfoPopupActivity.this,
						SelectPicPopupWindow.class));
				intent.putExtra("avatar_path",
						PathUtil.getElderAvatarPath(getApplicationContext()));
				startActivityForResult(intent, REQUEST_PARENT_IMAGE);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Loads the image, scales and crops it to 300 by 300, clears the old URI and shows the new
	 * bitmap. Returns the scaled bitmap, or null for Uri.EMPTY or an image that could not be
	 * decoded.
	 */
	private Bitmap setImageViewContent(ImageView view, Uri uri) {
		if (uri != Uri.EMPTY) {
			Bitmap bitmap = ImageUtils.getBitmapFromUri(this, uri);
			if (bitmap != null) {
				Bitmap bm = ImageUtils.scaleCropToFit(bitmap, REQUIRED_WIDTH,
						REQUIRED_HEIGHT, true);
				view.setImageURI(null);
				if (null != bm) {
					view.setImageBitmap(bm);
				}
				return bm;
			}
		}

		return null;
	}

	/**
	 * 保存数据到sharedPerence
	 * 
	 * @param key
	 * @param val
	 */
	private void storeUserInfo(String key, String val) {
		// Private preferences file; apply() writes in the background without blocking the UI
		// thread.
		SharedPreferences pref = getSharedPreferences(
				"com.letv.xiaoxiaoban.user", MODE_PRIVATE);

		pref.edit().putString(key, val).apply();
	}

	/**
	 * 更新宝宝
	 */
	private void updateBabyInfo() {
		if (Tools.isNotEmpty(edittext_babyname.getText().toString().trim())
				&& Tools.isNotEmpty(textview_birth.getText().toString().trim())
				|| radioButton1.isChecked() || radioButton2.isChecked()) {
			// First step of the submit chain: a PUT of the baby fields to the machine URL.
			new CustomAsyncTask(FillInfoPopupActivity.this, new IAsyncTask() {

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("sno", mLeUser.sno);
					params.put("key", "YOUR_API_KEY");
					if (mLeUser == null) {
						// 再次尝试恢复
						mLeUser = Tools.restoreLeUser();
					}
					// Uses the user's machine id when present, else the application's cached baby;
					// the same id is used in the URL below.
					if (mLeUser.machine != null) {
						params.put("machine_id", mLeUser.machine.id);
					} else {
						params.put("machine_id", LeXiaoXiaoBanApp.getInstance()
								.getBaby().id);
					}
					params.put("name",
							edittext_babyname.getText().toString().trim());
					params.put("avatar", babyAvatar);
					params.put("gender", mGender);
					params.put("dob",
							textview_birth.getText().toString().trim());
					String height = edittext_tall.getText().toString().trim();
					String weight = edittext_weight.getText().toString().trim();
					// Height and weight are optional and sent only when non-empty; onClick has
					// already checked their format.
					if (Tools.isNotEmpty(height)) {
						params.put("height", height);
					}

					if (Tools.isNotEmpty(weight)) {
						params.put("weight", weight);
					}

					return HttpUtils.startRequest(HttpUtils.API_URL
							+ "/api/2.0/member/machine/" + params.get("machine_id"),
							params, "PUT");
				}

				@Override
				public void onRecieveData(Activity activity,
						ResponseResult data) {
					// On success, stores the machine locally and starts the parent PUT; on failure
					// the chain stops and the screen stays open.
					if (data.isSuccess()) {
						updateMachineInfo();// 本地存储时光机

						updateParentInfo();// 更新家长
					}
				}
			}).execute("请检查网络连接!");
		}
	}

	/**
	 * 更新UI
	 */
	private void updateBtnStatus() {
		// Required: birth date, baby name, one gender radio, parent nickname and appellation.
		// Height, weight and avatars do not affect the button.
		if (Tools.isNotEmpty(textview_birth.getText().toString().trim())
				&& Tools.isNotEmpty(edittext_babyname.getText().toString()
						.trim())
				&& (radioButton1.isChecked() || radioButton2.isChecked())
				&& Tools.isNotEmpty(parent_nickname_edit.getText().toString()
						.trim()) && Tools.isNotEmpty(tv_ch.getText().toString().trim())) {
			enter.setClickable(true);
			enter.setEnabled(true);
			enter.setBackgroundResource(R.drawable.round_btn_selector);
		} else {
			enter.setClickable(false);
			enter.setEnabled(false);
			enter.setBackgroundResource(R.drawable.unable_bg);
		}
	}

	/**
	 * 更新时光机
	 */
	private void updateMachineInfo() {
		// Copies the form into the application's cached machine; without a cached machine nothing
		// is stored or saved.
		LeMachine le = LeXiaoXiaoBanApp.getInstance().getBaby();
		if (le != null) {
			if (mLeUser.machine != null) {
				le.id = mLeUser.machine.id;
			}
			le.name = edittext_babyname.getText().toString().trim();
			le.avatar = babyAvatar;
			le.gender = mGender;
			le.dob = textview_birth.getText().toString().trim();
		}

		if (le == null) {
			return;
		}

		LeXiaoXiaoBanApp.getInstance().setBaby(le);

		// 保存到本地
		Tools.saveLeBaby(le);

		// 同时更新到用户
		LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
		// Points the current user's machine at the updated object so both views of the baby stay
		// the same.
		if (user != null) {
			user.machine = le;
		}
	}

	/**
	 * 更新长辈
	 */
	private void updateParentInfo() {
		// The appellation shown on screen is what gets sent, whatever was loaded earlier.
		mApellationName = tv_ch.getText().toString();
		if (Tools.isNotEmpty(parent_nickname_edit.getText().toString().trim()) && Tools.isNotEmpty(mApellationName)) {
			new CustomAsyncTask(FillInfoPopupActivity.this, new IAsyncTask() {

				@Override
				public ResponseResult doInbackground(Activity activity) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("sno", mLeUser.sno);
					params.put("key", "YOUR_API_KEY");
					// Token and platform are fixed values, and updateUserInfo writes the same
					// values to the local user.
					params.put("token", "test");
					params.put("platform", "android");
					params.put("avatar", parentAvatar);
					params.put("nickname", parent_nickname_edit.getText().toString()
							.trim());
					params.put("callname", mApellationName);
					return HttpUtils.startRequest(HttpUtils.API_URL
							+ "/api/2.0/member/"
							+ mLeUser.sno, params, "PUT");
				}

				@Override
				public void onRecieveData(Activity activity,
						ResponseResult data) {
					// Only after both PUTs succeed: save the user, compute the month age, and open
					// the home tab with CLEAR_TOP, which removes activities above an existing
					// instance, then close this screen.
					if (data.isSuccess()) {
						updateUserInfo();//存储家长信息到本地用户
						// 计算宝宝月龄
						checkBabyAge();
						// 跳转到home页面
						Intent intent = new Intent(FillInfoPopupActivity.this,
								TabLessActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			}).execute("请检查网络连接!");
		}
	}

	/**
	 * 更新家长信息
	 */
	private void updateUserInfo() {
		// Writes the form's parent fields onto the application's user, then sets and saves that
		// object.
		LeUser le = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (le != null) {
			le.token = "test";
			le.platform = "android";
			le.avatar = parentAvatar;
			le.nickname = parent_nickname_edit.getText().toString()
					.trim();
			le.callname = mApellationName;
		}

		LeXiaoXiaoBanApp.getInstance().setUser(le);

		Tools.saveLeUser(le);
	}

	/**
	 * 上传宝宝头像
	 * 
	 * @param filePath
	 */
	private void uploadBabyAvatar(final String filePath) {
		// Uploads the picked baby photo as multipart field Filedata, using the module path
		// member/machine/avatar, with mLeUser.id as the mobile value. The returned data string
		// becomes babyAvatar for the next machine PUT.
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", mLeUser.id);
				params.put("key", "YOUR_API_KEY");
				params.put("module", "member/machine/avatar");
				return HttpUtils.startUploadRequest(HttpUtils.API_URL
						+ "/api/2.0/uploader", params, "Filedata", filePath,
						"POST");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult data) {
				if (data != null && data.isSuccess()) {
					babyAvatar = data.data;
				}
			}
		}).execute("请检查网络连接!");
	}

	/**
	 * 上传家长头像
	 */
	private void uploadParentAvatar(final String filePath) {
		// Same upload as the baby avatar, but with the module path member/avatar; the result fills
		// parentAvatar for the parent PUT.
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", mLeUser.id);
				params.put("key", "YOUR_API_KEY");
				params.put("module", "member/avatar");
				return HttpUtils.startUploadRequest(HttpUtils.API_URL
						+ "/api/2.0/uploader", params, "Filedata", filePath,
						"POST");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult data) {
				if (data != null && data.isSuccess()) {
					parentAvatar = data.data;
				}
			}
		}).execute("请检查网络连接!");
	}

	/**
	 * Builds a new list dialog on each call. Picking a row sets mApellationName and tv_ch,
	 * refreshes the button and dismisses the dialog.
	 */
	public void ShowDialog() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.formcommonlist, null);
		ListView myListView = (ListView) customView
				.findViewById(R.id.formcustomspinner_list);
		myListView.setAdapter(new MyAdapter(this, list));
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mApellationName = list.get(position).toString();
				tv_ch.setText(mApellationName);
				updateBtnStatus();
				if (FillInfoPopupActivity.this.alertDialog != null) {
					FillInfoPopupActivity.this.alertDialog.dismiss();
				}
			}
		});
		builder = new AlertDialog.Builder(this);
		builder.setView(customView);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Of the TextWatcher callbacks, only onTextChanged does anything.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * The picker returns the image location as the image extra. It is parsed, shown, uploaded by
	 * file path, saved to preferences, and the button is refreshed; other result codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_PARENT_IMAGE:
			if (resultCode == RESULT_OK) {
				String dataString = data.getExtras().getString("image");
				ParentUri = Uri.parse(dataString);
				setImageViewContent(parentImageView, ParentUri);
				uploadParentAvatar(ParentUri.getPath());// 上传至图片服务器
				storeUserInfo("parent_image", ParentUri.toString());
				updateBtnStatus();
			}
			break;
		case REQUEST_BABY_IMAGE:
			if (resultCode == RESULT_OK) {
				String dataString = data.getExtras().getString("image");
				BabyUri = Uri.parse(dataString);
				setImageViewContent(babyImageView, BabyUri);
				uploadBabyAvatar(BabyUri.getPath());// 上传至图片服务器
				storeUserInfo("baby_image", BabyUri.toString());
				updateBtnStatus();
			}
		default:
			break;
		}
	}

	/**
	 * Checking one radio unchecks the other and refreshes the button; the unchecked callback does
	 * nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.radio1:
			if (isChecked) {
				radioButton2.setChecked(false);
				updateBtnStatus();
				if (Tools.isNullStr(BabyUri)) {
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_female);
				}
			}

			break;
		case R.id.radio2:
			if (isChecked) {
				radioButton1.setChecked(false);
				updateBtnStatus();
				if (Tools.isNullStr(BabyUri)) {
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_male);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Tapping the layout checks its radio; that fires onCheckedChanged, which updates the
		// button.
		case R.id.girllyt:
			if (!radioButton1.isChecked()) {
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
				if (Tools.isNullStr(BabyUri)) {
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_female);
				}
			}
			break;
		case R.id.boylyt:
			if (!radioButton2.isChecked()) {
				radioButton2.setChecked(true);
				radioButton1.setChecked(false);
				if (Tools.isNullStr(BabyUri)) {
					babyImageView.setImageResource(R.drawable.defaut_baby_avtar_male);
				}
			}
			break;
		case R.id.tv_ch:
			ShowDialog();
			break;
		case R.id.textview_birth:
			// The picker's selected date string fills textview_birth, which is sent as dob and
			// later parsed by checkBabyAge as yyyy-MM-dd.
			final YearMonthDayPicker picker = new YearMonthDayPicker(this);
			picker.build(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					textview_birth.setText(picker.getSelectedDate());
					updateBtnStatus();
				}
			}, null);

			picker.show();
			break;
		case R.id.click:
			// Checks the untrimmed text as a second guard behind the button state.
			if (Tools.isEmpty(edittext_babyname.getText().toString())
					|| Tools.isEmpty(textview_birth.getText().toString())
					|| Tools.isEmpty(parent_nickname_edit.getText().toString())
					|| Tools.isEmpty(tv_ch.getText().toString())) {
				return;
			}

			String height = edittext_tall.getText().toString().trim();
			String weight = edittext_weight.getText().toString().trim();

			// Optional fields are checked only when filled; a bad value shows a toast and stops
			// the submit.
			if (Tools.isNotEmpty(height) && !stringMatch.ifMatchHeightFormat(height)) {
				toastShow("请输入正确身高!");
				return;
			}

			if (Tools.isNotEmpty(weight) && !stringMatch.ifMatchWeightFormat(weight)) {
				toastShow("请输入正确体重!");
				return;
			}
			
			// Set as soon as validation passes, before any request is sent.
			LeConfig.isInfoFilled = true;
			if (radioButton1.isChecked()) {
				mGender = 0;
			} else if (radioButton2.isChecked()) {
				mGender = 1;
			}

			// 更新宝宝信息
			updateBabyInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: initData reads the intent and user, initView binds the remaining views,
	 * initListener attaches handlers, and getBabyInfo runs last so its callback finds every view
	 * ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popuwindow);
		setTitle("填写信息");
		initData();
		initView();
		initListener();

		getBabyInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With fromPage naming BindDeviceActivity or LoginActivity, reopens that screen as single-top
	 * and finishes. Any other non-empty fromPage just finishes, and an empty one falls back to the
	 * default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下后退键时按来源页面返回
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Tools.isNotEmpty(fromPage)) {
				if (fromPage.contains("BindDeviceActivity")) {
					Intent intent = new Intent(FillInfoPopupActivity.this,
							ConnectWifiActivity2.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else if (fromPage.contains("LoginActivity")) {
					Intent intent = new Intent(FillInfoPopupActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs after onCreate, so the fetch started there uses the user read in initData; later
	 * resumes pick up a changed or restored user.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (mLeUser == null) {
			// 再次尝试恢复
			mLeUser = Tools.restoreLeUser();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit in the four watched fields rechecks whether submit may be enabled.
		updateBtnStatus();
	}

	/**
	 * Row adapter for the appellation dialog. Each row is inflated once and keeps its TextView in
	 * a Person holder stored as the view's tag.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mlist = new ArrayList<String>();

		public MyAdapter(Context context, List<String> list) {
			mContext = context;
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class Person {
			TextView name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder of a recycled row, so findViewById runs only when a row is first
			// inflated.
			final Person person;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.mContext).inflate(
						R.layout.rtu_item, null);
				person = new Person();
				person.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(person);
			} else {
				person = (Person) convertView.getTag();
			}

			String str = list.get(position).toString();
			person.name.setText(str);
			return convertView;
		}
	}
}
