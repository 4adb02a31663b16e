/*
 * Shows a paired device's status (version, MAC id, battery, storage, activation) and lets the user
 * control its playback, volume, play mode, timed shutdown, power-off and factory reset. Two
 * transports are chosen by LeConfig.marker: when it is 2, JSON commands go over
 * SocketThreadManager with numeric code 202; otherwise they go through the IM helper with code
 * "app", after a login that uses a cached or freshly fetched user signature. Device state arrives
 * through onDataReceived, onPlayMedia and a broadcast receiver registered in onResume, while HTTP
 * calls under /api/2.0 fetch machine details and album or story titles and send device operations.
 * When the IM helper is already logged in at creation, a runnable re-requests machine info every
 * 15 seconds and arms a 15-second CountDownTimer; a machineinfo reply cancels it, otherwise the
 * screen falls back to its disconnected state. Connection state is shared through the static
 * LeConfig.isDeviceConnect, which most handlers read and several write.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.AppVersion;
import com.letv.yiboxuetang.model.CarlaClassicVo;
import com.letv.yiboxuetang.model.CartoonVo;
import com.letv.yiboxuetang.model.ImUserSig;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.SocketMachineInfo;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.service.CountDownService;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.BlurTransformation;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.LeXiaoXiaoBanLog;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.ServiceUtils;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.BatteryIndicator;
import com.letv.yiboxuetang.view.HSeekBar;
import com.letv.yiboxuetang.view.MusicPlayView;
import com.letv.yiboxuetang.view.StorageIndicator;
import com.letv.yiboxuetang.view.scrollview.ObservableScrollView;
import com.letv.yiboxuetang.view.scrollview.OnScrollChangedCallback;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * The lint suppression covers the Handler fields further down; the activity registers itself as
 * the seek bar, click, scroll, device-state, data and IM listener, so all of those callbacks
 * arrive at this one instance.
 */
@SuppressLint("HandlerLeak")
public class DevicePropertyActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnScrollChangedCallback,
		DeviceStateListener, OnDataReceivedListener,
		ImHelper.OnIMCallbackListener {

	private final static String TAG = DevicePropertyActivity.class
			.getSimpleName();
	/**
	 * Sent under the "key" parameter with almost every HTTP request below; getAlbumDetail's
	 * request carries only sno.
	 */
	private static final String API_KEY = "YOUR_API_KEY";
	@InjectView(id = R.id.head)
	private RelativeLayout head;
	@InjectView(id = R.id.img_headbg)
	private ImageView img_headbg;
	@InjectView(id = R.id.tv_title)
	private TextView tv_title;
	@InjectView(id = R.id.currentVersionTextView)
	private TextView mVersionTextView;
	@InjectView(id = R.id.macIdTextView)
	private TextView mMacIdTextView;
	@InjectView(id = R.id.powerTextView)
	private TextView mPowerTextView;
	@InjectView(id = R.id.storageTextView)
	private TextView storageTextView;
	@InjectView(id = R.id.playbackryl)
	private RelativeLayout playbackryl;
	
	/**
	 * Toggles between pause and resume according to mPlayState, which only the device's own
	 * reports in onPlayMedia change.
	 */
	@InjectView(click = true, id = R.id.play)
	private ImageButton play;
	// 后退
	@InjectView(click = true, id = R.id.rewindbtn)
	private ImageButton rewindbtn;
	// 前进
	@InjectView(click = true, id = R.id.forward)
	private ImageButton forward;
	@InjectView(click = true, id = R.id.prebtn)
	private ImageButton prebtn;
	@InjectView(click = true, id = R.id.nextbtn)
	private ImageButton nextbtn;

	/**
	 * 定时关机进度条
	 */
	@InjectView(id = R.id.countDownView)
	private HSeekBar mCountDownView;
	/**
	 * 音量条
	 */
	@InjectView(click = true, id = R.id.volume_seek)
	private SeekBar volume_seek;
	/**
	 * 静音
	 */
	@InjectView(click = true, id = R.id.vol_down)
	private View vol_down;
	/**
	 * 最大音量
	 */
	@InjectView(click = true, id = R.id.vol_up)
	private View vol_up;
	/**
	 * 关机
	 */
	@InjectView(click = true, id = R.id.shutdownRelativeLayout)
	private View shutdownRelativeLayout;

	/**
	 * 链接WIFI
	 */
	@InjectView(click = true, id = R.id.connect2WifiLayout)
	private RelativeLayout mConnectWifiLayout;
	
	/**
	 * 呼吸灯
	 */
	@InjectView(click = true, id = R.id.breath_light_layout)
	private RelativeLayout mBreathLightLayout;
	
	/**
	 * Finishes the activity; teardown happens in onDestroy.
	 */
	@InjectView(click = true, id = R.id.back)
	private View back;

	@InjectView(id = R.id.scrollview)
	private ObservableScrollView mScrollView;

	/**
	 * Its background cycles through the playMode drawables; onPlayMedia hides it when the reported
	 * parentid is -1.
	 */
	@InjectView(click =true,id = R.id.playmode)
	private ImageView imgPlayMode;

	@InjectView(id = R.id.battery_indicator)
	private BatteryIndicator mBatteryIndicator;
	
	@InjectView(id = R.id.storage_indicator)
	private StorageIndicator mStorageIndicator;
	
	@InjectView(id = R.id.shutdownTxt)
	private TextView mShutDownTxt;

	/**
	 * Made clickable in initView only while the device is not activated.
	 */
	@InjectView(click = true, id = R.id.activatioinStateRelativeLayout)
	private View activatioinStateRelativeLayout;

	/**
	 * These three rows get their click listeners in initView rather than through injection.
	 */
	@InjectView(id = R.id.bindOtherDeviceRelativeLayout)
	private RelativeLayout mBindOtherDeviceRelativeLayout;

	@InjectView(id = R.id.upgradeDeviceRelativeLayout)
	private RelativeLayout mUpgradeDeviceRelativeLayout;

	@InjectView(id = R.id.recoveryRelativeLayout)
	private RelativeLayout mRecoveryRelativeLayout;

	@InjectView(id = R.id.switch_notification_textview)
	private TextView mSwitchNotificationTextView;

	@InjectView(id = R.id.layout_media_play_view)
	private MusicPlayView mPlayView;
	/**
	 * 激活状态
	 * */
	@InjectView(id = R.id.activationStateTextView)
	private TextView mActivationStateTextView;
	/**
	 * 有效期至
	 * */
	@InjectView(id = R.id.validUntilToTextView)
	private TextView mValidUntilToTextView;
	
	/**
	 * Created in onResume and unregistered and set to null in onPause or onStop; the null check
	 * means whichever of the two runs second does nothing.
	 */
	private BroadcastReceiver mReceiver = null;
	private final boolean mIsDeviceOnline = false;
	/**
	 * Last playback state reported by the device; the play and play-mode buttons pick their action
	 * from it.
	 */
	private PlayState mPlayState = PlayState.None;
	/**
	 * Media type from the last onPlayMedia call; it is reset to None when playback stops or the
	 * device goes offline.
	 */
	private MediaType mMediaType = MediaType.None;
	/**
	 * Zero-based index into playMode, while LeConfig.PlayMode and the "playmode" preference hold
	 * the same value plus one; a stored 3 gives index 2, the list-loop icon.
	 */
	private int mCurrentPlayMode = 2;
    /**
     * Minimum gap, in milliseconds, between two timed-shutdown requests sent from the countdown
     * bar.
     */
    private final long TIME_GAP = 3000;

	/**
	 * Time of the last timed-shutdown request; the matching current_timestamp is also saved as
	 * custom_close_at once the request succeeds.
	 */
	private long last_timestamp;
	private long current_timestamp;

	// 释放InputMethodManager对界面的引用，防止内存泄漏
	public static void fixInputMethodManagerLeak(Context destContext) {
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) destContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		String arr[] = new String[] { "mCurRootView", "mServedView",
				"mNextServedView", };
		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if (f.isAccessible() == false) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					// Compares contexts by identity, so only views created by this very activity
					// are released.
					if (v_get.getContext() == destContext) { 
						f.set(imm, null); // 置空，破坏掉path to gc节点
					} else {
						return;
					}

				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Icons indexed by mCurrentPlayMode: 0 single play, 1 single repeat, 2 list loop, matching the
	 * toast texts in switchPlayMode.
	 */
	private int[] playMode;
	private Animation mBottomUpAnimation;
	private TranslateAnimation mSlideUpAnimation;
	/**
	 * Episode number from the "orderid" field; when it is above 0 the title gets an episode
	 * suffix, so name "A" with mSort 3 becomes "A第3集".
	 */
	private int mSort;

	/**
	 * Looked up by id in onCreate after the transport listeners are registered, so callbacks that
	 * arrive earlier must check it for null.
	 */
	private TextView wifiStateTv;
	/**
	 * Shared IM helper from the application; in socket mode nothing in onCreate assigns it, so IM
	 * branches check it for null first.
	 */
	private ImHelper mImHelper;
	/**
	 * Machine details parsed by parseJson; the upgrade handler and versionAlert read its version.
	 */
	private LeMachine mLeBaby;
	/**
	 * Album or story id from "parentid"; it forms the detail request URLs, and -1 hides the
	 * play-mode button.
	 */
	private int Parentid;
	private ImUserSig mUserSigWrapper;
	/**
	 * Item id from "VideoId"; -1 makes the title come from "VideoName" instead, and the resume and
	 * play-mode requests send it to the server.
	 */
	private int VideoId;
	/**
	 * Current user; background tasks may replace it with Tools.restoreLeUser() when it is null, so
	 * it is written from worker threads as well as in onResume.
	 */
	private LeUser mLeUser;
	/**
	 * Title that onScroll puts back once the header no longer shows its short label; reconnect
	 * handlers look for the disconnected text in it before replacing it.
	 */
	private String strTitle;
	private ImageView imageCover;
	/**
	 * Remaining seconds taken from the countdown broadcast in updateGUI.
	 */
	private long mRemainningSeconds = 0;
	/**
	 * Timed-shutdown length, in minutes, that was last accepted; it is kept in the "TimeLeft"
	 * preferences and used to reset the bar when a request is refused or throttled.
	 */
	private int mTimeCount = 0;

	/**
	 * Parent and video id whose title and cover were last fetched; every offline path resets both
	 * to 0 so the next playing report loads them again.
	 */
	private int lastParentid;
	private int lastVideoId;
	/**
	 * Play mode the server was last told about; resuming sends a continue request with the new
	 * mode when LeConfig.PlayMode differs from it.
	 */
	private int lastPlayMode = 3;

	/**
	 * Restores the cached IM signature from preferences, then either logs in or, when already
	 * logged in, connects. Not logged in: the cached signature initialises the helper and starts
	 * login, or getTlsUserSig fetches a new one; the outcome returns through onIMLoginSuccess or
	 * onIMLoginError. Logged in: this activity becomes the data and state listener, the helper
	 * connects to the app's machine id and a connect message carrying the user id is sent. The
	 * init path dereferences mLeUser, so the application must have a user.
	 */
	private void checkUserImSig() {
		String value = LePreference.getInstance().getString(
				"usersig");
		if (Tools.isNotEmpty(value)) {
			mUserSigWrapper = JsonSerializer.getInstance().deserialize(value,
					ImUserSig.class);
		}
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		mLeUser = ((LeXiaoXiaoBanApp) getApplication()).getUser_2();
		if (!mImHelper.isLogin()) {
			if (Tools.isNotEmpty(mUserSigWrapper)) {
				mImHelper.init(LeXiaoXiaoBanApp.getAppContext(),
						mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId,
						mLeUser.id, mUserSigWrapper.Sig);
				mImHelper.login();
			} else {
				getTlsUserSig();
			}
		} else {
			LeMachine machine = LeXiaoXiaoBanApp.getInstance().getBaby();
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			mImHelper.connect(machine.id);

			// The message is {"code":"app","act":"connect","data":userId}, the same one
			// onIMLoginSuccess sends.
			JSONObject jo = new JSONObject();
			try {
				jo.put("code", "app");
				jo.put("act", "connect");
				jo.put("data", mLeUser.id);
				mImHelper.send(jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取正在播放的信息
	 * */
	private void getAlbumDetail() {
		// Async.start runs the request off the calling thread; filter passes on only non-empty
		// successful results, so the subscriber never sees failures, and the subscriber posts its
		// view changes through runOnUiThread instead of assuming the main thread.
		Async.start(new Func0<ResponseResult>() {

			@Override
			public ResponseResult call() {
				LeUser mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (mLeUser == null) {
					// Falls back to the restored user when the application holds none; sno is read
					// from whichever is found.
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sno", mLeUser.sno);
				// Parentid is read when the request runs, so a newer play report that changed it
				// in the meantime selects the album fetched.
				ResponseResult result = HttpUtils.startRequest(
						HttpUtils.API_URL
								+ "/api/2.0/catalog/album/" + Parentid,
						params, "GET");
				return result;
			}
		}).filter(new Func1<ResponseResult, Boolean>() {

			@Override
			public Boolean call(ResponseResult result) {
				if (result == null || !Tools.isNotEmpty(result)) {
					return false;
				} else {
					return result.isSuccess();
				}
			}
		}).doOnCompleted(new Action0() {
			@Override
			public void call() {

			}
		}).subscribe(new Action1<ResponseResult>() {
			@Override
			public void call(ResponseResult result) {
				if (Tools.isNotEmpty(result)) {
					final CartoonVo vo = JsonSerializer.getInstance()
							.deserialize(result.data, CartoonVo.class);
					if (vo != null) {
						DevicePropertyActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mSort > 0) {
									strTitle = vo.name + "第" + mSort + "集";
								} else {
									strTitle = vo.name;
								}
								tv_title.setText(strTitle);
								showBackgroundImg(vo.cover);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 获取正在播放的信息
	 * */
	private void getDubDetail() {
		// Fetches the story detail for Parentid on an AsyncTask. onPostExecute already runs on the
		// main thread, so the runOnUiThread call inside runs at once. Unlike the album path, this
		// one also re-enables the playback buttons that a game or habit item may have disabled.
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected ResponseResult doInBackground(Void... params) {
				LeUser mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("sno", mLeUser.sno);
				params2.put("key", API_KEY);
				ResponseResult result = HttpUtils.startRequest(
						HttpUtils.API_URL
								+ "/api/2.0/catalog/story/" + Parentid,
						params2, "GET");
				return result;
			}

			@Override
			protected void onPostExecute(ResponseResult result) {
				// A null, empty or unsuccessful result leaves the title and cover as they are.
				if (!Tools.isNotEmpty(result) || !result.isSuccess()) {
					return;
				}
				final CarlaClassicVo ccv = JsonSerializer.getInstance()
						.deserialize(result.data, CarlaClassicVo.class);
				if (ccv != null) {
					DevicePropertyActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mSort > 0) {
								strTitle = ccv.name + "第" + mSort + "集";
							} else {
								strTitle = ccv.name;
							}
							tv_title.setText(strTitle);
							imgPlayMode.setEnabled(true);
							rewindbtn.setEnabled(true);
							prebtn.setEnabled(true);
							nextbtn.setEnabled(true);
							forward.setEnabled(true);
							showBackgroundImg(ccv.cover);
						}
					});

				}
			}

		}.execute();
	}

	/**
	 * 获取设备详情
	 */
	private void getMachineDetails() {
		// Bolts runs the HTTP call on the background executor and the continuation on the UI
		// executor, so parseJson can update views. onSuccess is skipped when the call throws,
		// leaving the screen unchanged; an unsuccessful response is likewise ignored.
		Task.call(new Callable<ResponseResult>() {
			@Override
			public ResponseResult call() throws Exception {
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				String sno = mLeUser.sno;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sno", sno);
				params.put("key", API_KEY);
				ResponseResult result = HttpUtils.startRequest(
						HttpUtils.API_URL + "/api/2.0/member/machine/" + LeConfig.MAC_ID,
						params, "GET");
				return result;
			}
		}, Task.BACKGROUND_EXECUTOR).onSuccess(
				new Continuation<ResponseResult, Object>() {
					@Override
					public Void then(Task<ResponseResult> task)
							throws Exception {
						if (task.getResult().isSuccess()) {
							parseJson(task.getResult().data);
						}
						return null;
					}

				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Requests a fresh IM signature for the user id; on success it initialises the helper, caches
	 * the raw JSON under "usersig" so the next checkUserImSig can skip this request, and starts
	 * login. The cache is written only after the signature deserialises. On failure a non-empty
	 * server message is shown as a toast.
	 */
	private void getTlsUserSig() {
		new CustomAsyncTask(DevicePropertyActivity.this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity context) {
				HashMap<String, String> params = new HashMap<String, String>();
				mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				params.put("user", mLeUser.id);
				params.put("key", API_KEY);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/tls/login", params, "POST");
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult result) {
				if (result.isSuccess()) {
					mUserSigWrapper = JsonSerializer.getInstance()
							.deserialize(result.data, ImUserSig.class);
					if (mUserSigWrapper != null) {
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(),
								mUserSigWrapper.AccountType,
								mUserSigWrapper.SdkAppId, mLeUser.id,
								mUserSigWrapper.Sig);
						LePreference.getInstance().save(
								"usersig", result.data);
						mImHelper.login();
					}
				} else if (Tools.isNotNullStr(result.data)) {
					Toast.makeText(DevicePropertyActivity.this, result.data,
							Toast.LENGTH_SHORT).show();
				}
			}

		}).execute();
	}
	
	/**
	 * Loads the saved timed-shutdown minutes, 0 when nothing was saved; saveVariable writes the
	 * same key.
	 */
	private void getVariable() {
		SharedPreferences preferences2 = getSharedPreferences("TimeLeft", 0);
		mTimeCount = preferences2.getInt("timeleft", 0);
	}

	/**
	 * First expires a stored shutdown: when the time since custom_close_at has reached
	 * custom_close_interval, the saved minutes, the bar and both keys are cleared. With nothing
	 * stored both read 0, so the difference is simply the current time and the reset branch runs.
	 * Example: saved at 1,000,000 ms with interval 600,000; at 1,500,000 the difference 500,000
	 * keeps the timer, at 1,700,000 it is cleared. Then it installs the bar listener, which only
	 * acts when the thumb is released.
	 */
	private void handleCountDownLogic(){
		long custom_close_at = LePreference.getInstance().getLong("custom_close_at", 0);
		long custom_close_interval = LePreference.getInstance().getLong("custom_close_interval", 0);
		long now_timestamp = System.currentTimeMillis();

		if(now_timestamp-custom_close_at>=custom_close_interval){
			//超时处理
			mTimeCount = 0;
			saveVariable();
			mCountDownView.setProgress(mTimeCount);
			LePreference.getInstance().delete("custom_close_at");
			LePreference.getInstance().delete("custom_close_interval");
		}

		mCountDownView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// An offline device refuses the change and moves the bar back to the accepted
				// minutes.
				if(!LeConfig.isDeviceConnect){
                    CommonUtil.showToask(DevicePropertyActivity.this, "设备不在线");
                    mCountDownView.setProgress(mTimeCount);
                }else{
                    current_timestamp = System.currentTimeMillis();
                    // Requests less than 3000 ms apart are dropped and the bar snaps back, so a
                    // burst of releases sends one request.
                    if ((current_timestamp - last_timestamp) > TIME_GAP) {
                        last_timestamp = current_timestamp;
                        // Bar progress is in minutes and becomes milliseconds here: 30 gives 30 ×
                        // 60 × 1000 = 1,800,000.
                        requestDeviceShutdown(seekBar.getProgress() * 60 * 1000);
                    } else {
                        mCountDownView.setProgress(mTimeCount);
                    }
                }
			}
		});
	}

	/**
	 * Runs on every onResume, so the labels and click listeners here are refreshed each time the
	 * screen comes back. It shows activation from LeConfig.isDeviceActivated, restores the
	 * countdown bar from the saved minutes and wires the upgrade, factory-reset and
	 * bind-other-device rows.
	 */
	private void initView() {
		imageCover = (ImageView) mPlayView.findViewById(R.id.avatar);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (LeConfig.isDeviceActivated) {
			mActivationStateTextView.setTextColor(getResources().getColor(
					R.color.activated_font_color));
			mActivationStateTextView.setText("已激活");
			activatioinStateRelativeLayout.setClickable(false);
		} else {
			mActivationStateTextView.setTextColor(getResources().getColor(
					R.color.red));
			mActivationStateTextView.setText("未激活");
			activatioinStateRelativeLayout.setClickable(true);
		}

		// When the countdown service is running the bar is asked to redraw.
		if (ServiceUtils.isMyServiceRunning(this, CountDownService.class)) {
			mCountDownView.invalidate();
		}
		mCountDownView.getHintDelegate().setPopupStyle(0);
		getVariable();
		mCountDownView.setProgress(mTimeCount);

		/**
		 * 点击升级
		 */
		mUpgradeDeviceRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomAsyncTask(DevicePropertyActivity.this,
						new IAsyncTask() {

							@Override
							public ResponseResult doInbackground(Activity context) {
								if (mLeUser == null) {
									mLeUser = Tools.restoreLeUser();
								}
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("sno", mLeUser.sno);
								params.put("key", API_KEY);
								if (LeConfig.marker == 2) {
									//socket版本
									params.put("type", "b_device_xxb_version");
								} else {
									//im版本
									params.put("type", "h_xxb_device_version");
								}
								return HttpUtils.startRequest(HttpUtils.API_URL
										+ "/api/2.0/machine/version", params,
										"GET");
							}

							@Override
							public void onRecieveData(Activity context,
									ResponseResult result) {
								// The comparison needs the machine details from getMachineDetails;
								// without them an offline toast is shown. With no device version
								// the dialog shows the latest version, or the built-in fallback
								// text when the server sent none. Otherwise both strings are
								// reduced to digits and compared as numbers: server "1.1.3" loses
								// whitespace and dots to become 113, device "V1.1.2" loses every
								// non-digit to become 112, and 113 > 112 asks the user to update
								// on the device.
								if (result.isSuccess()) {
									AppVersion appVersion = JsonSerializer
											.getInstance().deserialize(
													result.data,
													AppVersion.class);
									String strMsg = "";
									if (mLeBaby == null) {
										toastShow("设备不在线");
										return;
									}
									if(Tools.isEmpty(mLeBaby.version)){
										if(appVersion == null){
											strMsg = "最新设备版本号:Xiaoxiaoban-V1.1.2";
										}else{
											strMsg = "最新设备版本号:Xiaoxiaoban-V"+ appVersion.value; 	
										}
										versionAlert(strMsg);
									}else if(appVersion != null){
										String version_1 = appVersion.value.replaceAll("[\\s.]", "");
										String version_2 = mLeBaby.version.replaceAll("\\D+","");
										if(Tools.strToInt(version_1) > Tools.strToInt(version_2)){
											strMsg = "最新设备版本号:Xiaoxiaoban-V"+appVersion.value+",请在设备上更新";
										}else{
											strMsg = "您的版本已经是最新版本啦!";
										}
										versionAlert(strMsg);
										LeXiaoXiaoBanLog.e(TAG, "current version :" + 
												Tools.strToInt(version_2) + "newest version :" + 
												Tools.strToInt(version_1));
									}
								}
							}

						}).execute();
			}
		});

		/**
		 * 点击恢复出厂设置
		 */
		mRecoveryRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(
						DevicePropertyActivity.this).setTitle("提示")
						.setMessage("确定要将设备恢复出厂设置吗?")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the shared connection flag is checked; an offline device
								// gets a toast instead of the reset request.
								if(!LeConfig.isDeviceConnect){
									dialog.dismiss();
				                	CommonUtil.showToask(DevicePropertyActivity.this, "设备不在线");
								}else{
									recoveryDeviceRequest();
									dialog.dismiss();
								}
							}
						});
				// The isFinishing check avoids attaching a dialog to a window that is going away.
				if (!isFinishing())
					builder.create().show();
			}
		});

		/**
		 * 连接其它设备
		 */
		mBindOtherDeviceRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the Wi-Fi connection screen, telling it through "fromPage" which screen
				// launched it.
				Intent intent = new Intent(DevicePropertyActivity.this,
						ConnectWifiActivity2.class);
				intent.putExtra("fromPage", "DevicePropertyActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}


	/**
	 * Runs its HTTP request on the calling thread, so it belongs on a worker thread. It returns
	 * false at once without network, and otherwise maps the server's data text: the exact offline
	 * message also clears LeConfig.isDeviceConnect, the exact success message gives true, and
	 * anything else gives false.
	 */
	private boolean isDeviceOnline() {
		if (!LeConfig.isInternetAvailable) {
			toastShow("请检查网络连接");
			return false;
		} else {
			if (mLeUser == null) {
				mLeUser = Tools.restoreLeUser();
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sno", mLeUser.sno);
			params.put("act", "status");
			params.put("op", "control");
			if (LeConfig.marker != 2) {
				params.put("mode", "im");
			}
			params.put("key", API_KEY);
			ResponseResult result = HttpUtils.startRequest(HttpUtils.API_URL
					+ "/api/2.0/device/op", params, "GET");
			if (result == null) {
				return false;
			} else {
				if (result.data.equals("设备不在线")) {
					LeConfig.isDeviceConnect = false;
					return false;
				}
				if (result.data.equals("成功")) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Fills the info panel from the machine JSON. When no machine can be parsed the screen
	 * switches to its offline state and takes the volume from the user's stored machine instead.
	 * Device volume levels appear as level × 6 on the 0–100 bar, so level 8 shows as 48 and level
	 * 15 as 90.
	 */
	private void parseJson(String data) {
		if (Tools.isNotEmpty(data))
			mLeBaby = JsonSerializer.getInstance().deserialize(data,
					LeMachine.class);

		mMacIdTextView.setText(LeConfig.MAC_ID);
		if (mLeBaby != null) {
			if (Tools.isNotEmpty(mLeBaby.version)) {
				mVersionTextView.setText("当前版本: " + mLeBaby.version);
			} else {
				mVersionTextView.setText("N/A");
			}
			// Battery figures are shown only while the device counts as connected, since the
			// stored value may be stale.
			if(LeConfig.isDeviceConnect){
				mPowerTextView.setText(String.valueOf(mLeBaby.power) + "%");
				mBatteryIndicator.updateBattery(mLeBaby.power / 100f);
			}
			volume_seek.setProgress(mLeBaby.volume * 6);
			LePreference.getInstance().save("devicevolume", mLeBaby.volume);
		} else {
			toastShow("设备不在线");
			LeConfig.isDeviceConnect = false;
			wifiStateTv.setText("设备未连接");
			mPowerTextView.setText("--%");
			storageTextView.setText("N/A");
			tv_title.setText("设备未连接");
			strTitle = "设备未连接";
			lastParentid = 0;
			lastVideoId = 0;
			imageCover.setImageResource(R.drawable.device_property_defaultcover_ybxt);

			volume_seek.setProgress(mLeUser.machine.volume * 6);
			LePreference.getInstance().save("devicevolume",
					mLeUser.machine.volume);
		}
		mActivationStateTextView.setTextColor(getResources().getColor(
				R.color.activated_font_color));
		mActivationStateTextView.setText("已激活");
		mValidUntilToTextView = (TextView) findViewById(R.id.validUntilToTextView);
		if (mLeBaby != null && Tools.isNotNullStr(mLeBaby.activate))
			mValidUntilToTextView.setText("有效期至" + mLeBaby.activate.expired_at);
		// The used figure shown is discsize minus usesize and the total is discsize. In socket
		// mode the sizes are multiplied by 1024, otherwise by 1024 × 1024, before formatting as
		// bytes; discsize 8,000 with usesize 2,000 in the second mode formats 6,000 × 1,048,576
		// over 8,000 × 1,048,576 bytes. The indicator is skipped when the total is zero.
		if (null != mLeBaby && LeConfig.isDeviceConnect) {
			String mDeviceDisccSize = mLeBaby.usesize+"";
			String mDeviceUseSize = mLeBaby.discsize+"";
			long deviceDisccSize = Long.valueOf(mDeviceDisccSize);
			long deviceUseSize = Long.valueOf(mDeviceUseSize);
			if(deviceUseSize!=0)
			mStorageIndicator.convert2Angle((deviceUseSize - deviceDisccSize),
					deviceUseSize);
			if(LeConfig.marker == 2){
				storageTextView.setText(Tools.FormatFileSize(Formatter.formatFileSize(this,
						(deviceUseSize - deviceDisccSize) * 1024).trim() 
						+ "/" + Formatter.formatFileSize(this, deviceUseSize * 1024).trim()));
			}else{
				storageTextView.setText(Tools.FormatFileSize(Formatter.formatFileSize(this,
						(deviceUseSize - deviceDisccSize) * 1024 * 1024).trim() 
						+ "/" + Formatter.formatFileSize(this, deviceUseSize * 1024 * 1024).trim()));
			}
		}
	}

	/**
	 * Sends the factory-reset operation (act init, op control, plus mode im outside socket mode)
	 * and shows whatever text the server returns.
	 */
	private void recoveryDeviceRequest() {
		new CustomAsyncTask(DevicePropertyActivity.this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity context) {
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sno", mLeUser.sno);
				params.put("key", API_KEY);
				params.put("act", "init");
				params.put("op", "control");
				if (LeConfig.marker != 2) {
					params.put("mode", "im");
				}
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", params, "GET");
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult result) {
				toastShow(result.data);
			}

		}).execute();

	}

	/**
	 * 定时关机
	 */
	private void requestDeviceShutdown(final long totalMillis) {
		// Sends the timed-shutdown operation with the duration in minutes under "seconds":
		// 1,800,000 ms becomes 30. On success the minutes are saved, the press time and interval
		// are stored for handleCountDownLogic, and CountDownService is started with the total
		// milliseconds; on failure the bar returns to the last accepted minutes. The server text
		// is shown either way.
		new CustomAsyncTask(DevicePropertyActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity context) {
				int seconds = (int) (totalMillis / 60000);
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sno", mLeUser.sno);
				params.put("key", API_KEY);
				params.put("act", "timingoff");
				params.put("op", "control");
				if (LeConfig.marker != 2) {
					params.put("mode", "im");
				}
				// The parameter is left out only when the division gives -1.
				if (seconds != -1) {
					params.put("seconds", String.valueOf(seconds));
				}
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", params, "GET");
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult result) {
				toastShow(result.data);
				if (!result.isSuccess()) {
					//reset to original progress
					mCountDownView.setProgress(mTimeCount);
				}else{
					mTimeCount = (int) (totalMillis/60000);
					saveVariable();
					LePreference.getInstance().save("custom_close_at",current_timestamp);
					LePreference.getInstance().save("custom_close_interval",totalMillis);
					startService(new Intent(DevicePropertyActivity.this, CountDownService.class).putExtra(CountDownService.TOTAL_MILLIS, totalMillis));
				}
			}
		}).execute();
	}

	/**
	 * commit writes synchronously; onPause calls this so the minutes survive the activity.
	 */
	private void saveVariable() {
		SharedPreferences mySharedPreferences = getSharedPreferences("TimeLeft", 0);
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();  
		myEditor.putInt("timeleft", mTimeCount);  
		myEditor.commit();  
	}

	/**
	 * Sends the bar value itself (0–100) as the device volume and toasts only when the server
	 * refuses.
	 */
	private void setvolume(final int progress) {
		CustomAsyncTask cat = new CustomAsyncTask(
				DevicePropertyActivity.this, new IAsyncTask() {
					@Override
					public ResponseResult doInbackground(Activity context) {
						if (mLeUser == null) {
							mLeUser = Tools.restoreLeUser();
						}
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("sno", mLeUser.sno);
						params.put("act", "volume");
						params.put("op", "control");
						if (LeConfig.marker != 2) {
							params.put("mode", "im");
						}
						if (progress != -1) {
							params.put("volume", String.valueOf(progress));
						}
						params.put("key", API_KEY);
						return HttpUtils.startRequest(HttpUtils.API_URL
								+ "/api/2.0/device/op", params, "GET");
					}

					@Override
					public void onRecieveData(Activity context,
											  ResponseResult result) {
						if (!result.isSuccess()) {
							toastShow(result.data);
						}
					}
				});
		cat.setSerialExecutor();
		cat.execute();
	}
	/**
	 * Last cover URL shown; reconnect handlers draw it again after the disconnected placeholder
	 * replaced it.
	 */
	private String mCoverUrl = "";
	// 获取图片设置背景
	private void showBackgroundImg(String url) {
		ImageLoader.getInstance().displayImage(url,
				imageCover,
				LeXiaoXiaoBanApp.getInstance().getDisplayImageOptions());
		if(Tools.isNotEmpty(url)) {
			Picasso.with(this)
					.load(url)
					.transform(new BlurTransformation(20))
					.into(new Target() {

						@Override
						public void onBitmapFailed(Drawable drawable) {
						}

						@Override
						public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
							playbackryl.setBackgroundDrawable(new BitmapDrawable(bm));
						}

						@Override
						public void onPrepareLoad(Drawable drawable) {
						}
					});
		}
		mCoverUrl = url;
	}

	/**
	 * Watchdog armed after each machine-info request; if no reply stops it within 15 seconds its
	 * onFinish marks the device offline.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * In IM mode it asks for machine info and re-arms the watchdog while the helper is logged in,
	 * and reposts itself every 15 seconds whether or not that is true, until onDestroy clears
	 * mHandler.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject jObject = new JSONObject();
					jObject.put("code", "app");
					jObject.put("act", "machineinfo");
					mImHelper.send(jObject.toString());
					stopCountdownTimer();
					startCountdownTimer();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mHandler.postDelayed(this, 15000);
		}
	};
	/**
	 * mHandler drives the polling runnable and is cleared in onDestroy; mHandler2 only carries the
	 * 500 ms delayed socket connect request from onCreate.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandler2 = new Handler();

	/**
	 * Duration is 3 × 5000 = 15,000 ms with one-second ticks that do nothing. Callers stop any
	 * running timer first, so only one is armed at a time. onFinish pauses the play view and
	 * resets labels, title, ids and cover to the disconnected state.
	 */
	private void startCountdownTimer() {
		mCountDownTimer = new CountDownTimer(3 * 5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				LeConfig.isDeviceConnect = false;
				if (mPlayView != null && mPlayView.isPlay()) {
					mPlayView.pause();
				}
				wifiStateTv.setText("设备未连接");
				mPowerTextView.setText("--%");
				storageTextView.setText("N/A");
				strTitle = "设备未连接";
				tv_title.setText("设备未连接");
				lastParentid = 0;
				lastVideoId = 0;
				imageCover.setImageResource(R.drawable.device_property_defaultcover_ybxt);
			}
		}.start();
	}

	private void stopCountdownTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	/**
	 * Advances the index cyclically, 0 → 1 → 2 → 0: from 2, 3 % 3 gives 0, so LeConfig.PlayMode
	 * becomes 1 and is saved. The toast appears near the top, offset by the playback area's height
	 * less 50 dp. Callers decide whether the server must hear of the change first.
	 */
	private void switchPlayMode() {
		mCurrentPlayMode++;
		mCurrentPlayMode %= 3;
		imgPlayMode.setBackgroundResource(playMode[mCurrentPlayMode]);
		String mode = "";
		switch (mCurrentPlayMode) {
			case 0:
				mode = "单曲播放";
				break;
			case 1:
				mode = "单曲循环";
				break;
			case 2:
				mode = "列表循环";
				break;
			default:
				mode = "发生未知错误";
				break;
		}
		LeConfig.PlayMode = mCurrentPlayMode + 1;
		LePreference.getInstance().save("playmode", LeConfig.PlayMode);
		Toast ts = Toast.makeText(this, mode, Toast.LENGTH_LONG);
		ts.setGravity(Gravity.TOP, 0, playbackryl.getHeight() - Tools.getPixelByDip(this, 50));
		ts.show();
	}

	/**
	 * 关机
	 */
	private void turnPowerOff() {
		new CustomAsyncTask(DevicePropertyActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity context) {
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sno", mLeUser.sno);
				params.put("act", "power");
				params.put("op", "off");
				if (LeConfig.marker != 2) {
					params.put("mode", "im");
				}
				params.put("key", API_KEY);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", params, "GET");
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult result) {
				toastShow("成功");
			}
		}).execute();
	}

	/**
	 * Keeps the remaining seconds from the countdown broadcast; an intent without extras changes
	 * nothing.
	 */
	private void updateGUI(Intent intent) {
		if (intent.getExtras() != null) {
			mRemainningSeconds = intent.getLongExtra("remainning_seconds", 0);
			float velocity = intent.getFloatExtra("velocity", 0);
			float initial_pos = intent.getFloatExtra("initial_pos", 0);
			long total_millis = intent.getLongExtra("total_millis", 0);
		}
	}

	/**
	 * 版本提示
	 * 
	 * @param content
	 */
	private void versionAlert(String content) {
		// The title reads mLeBaby.version, so this is only called after the upgrade handler has
		// checked mLeBaby; both buttons just close the dialog.
		CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(
				DevicePropertyActivity.this)
				.setTitle("您当前的版本号:"+mLeBaby.version)
				.setMessage(content)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (!isFinishing()) {
			builder.create().show();
		}
	}

	@Override
	public void onCheckDeviceVersion(String version) {

	}

	/**
	 * Playback buttons send a JSON command with act "ctlvideo": socket mode uses code 202 and
	 * needs only the connection flag, IM mode uses code "app" and also needs a logged-in helper.
	 * Send errors are printed and swallowed, so a failed send changes nothing on screen. The play
	 * button's icon and view change without waiting for the device; the device's next report in
	 * onPlayMedia sets the real state.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.prebtn:
			if(LeConfig.marker == 2){
				if(LeConfig.isDeviceConnect){
					try {
						JSONObject jo = new JSONObject();
						jo.put("code", 202);
						jo.put("act", "ctlvideo");
						// Socket mode names this command "previous", while the IM branch below
						// uses "prev".
						jo.put("data","previous");
						SocketThreadManager.getInstance().send(jo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
			        	e.printStackTrace();
			        }
				}
			} else {
				if (mImHelper != null && mImHelper.isLogin()) {
					if (LeConfig.isDeviceConnect) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("code", "app");
							jo.put("act", "ctlvideo");
							jo.put("data","prev");
							mImHelper.send(jo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
			}
			break;
		case R.id.rewindbtn:
			if(LeConfig.marker == 2){
				if(LeConfig.isDeviceConnect){
					try {
						JSONObject jo = new JSONObject();
						jo.put("code", 202);
						jo.put("act", "ctlvideo");
						jo.put("data","rewind");
						SocketThreadManager.getInstance().send(jo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
			        	e.printStackTrace();
			        }
				}
			} else {
				if (mImHelper != null && mImHelper.isLogin()) {
					if (LeConfig.isDeviceConnect) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("code", "app");
							jo.put("act", "ctlvideo");
							jo.put("data","rewind");
							mImHelper.send(jo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
			}
			break;
		case R.id.nextbtn:
			if(LeConfig.marker != 2){
				if (mImHelper != null && mImHelper.isLogin()) {
					if (LeConfig.isDeviceConnect) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("code", "app");
							jo.put("act", "ctlvideo");
							jo.put("data","next");
							mImHelper.send(jo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
			}else{
				if (LeConfig.isDeviceConnect) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("code", 202);
						jo.put("act", "ctlvideo");
						jo.put("data","next");
						SocketThreadManager.getInstance().send(jo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
			        	e.printStackTrace();
			        }
				}
			}
			break;
		case R.id.forward:
			if(LeConfig.marker == 2){
				if(LeConfig.isDeviceConnect){
					try {
						JSONObject jo = new JSONObject();
						jo.put("code", 202);
						jo.put("act", "ctlvideo");
						// Forward is sent as "speed" on both transports.
						jo.put("data","speed");
						SocketThreadManager.getInstance().send(jo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
			        	e.printStackTrace();
			        }
				}
			}else{
				if (mImHelper != null && mImHelper.isLogin()) {
					if (LeConfig.isDeviceConnect) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("code", "app");
							jo.put("act", "ctlvideo");
							jo.put("data","speed");
							mImHelper.send(jo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
			}
			break;
		case R.id.play:
			// Only Playing or Pause with a connected device do anything; None, Stop and Offline
			// leave the button inert.
			if (mPlayState == PlayState.Playing && LeConfig.isDeviceConnect) {
				if(LeConfig.marker == 2){
					try {
						JSONObject jo = new JSONObject();
						jo.put("code", 202);
						jo.put("act", "ctlvideo");
						jo.put("data","pause");
						SocketThreadManager.getInstance().send(jo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
			        	e.printStackTrace();
			        }
				}else{
					if (mImHelper != null && mImHelper.isLogin()) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("code", "app");
							jo.put("act", "ctlvideo");
							jo.put("data","pause");
							mImHelper.send(jo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
				play.setImageResource(R.drawable.play_new_icon);
				mPlayView.pause();
			} else if (mPlayState == PlayState.Pause && LeConfig.isDeviceConnect) {
				if(LeConfig.marker == 2){
					try {
						JSONObject jo = new JSONObject();
						jo.put("code", 202);
						jo.put("act", "ctlvideo");
						jo.put("data","resume");
						SocketThreadManager.getInstance().send(jo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
			        	e.printStackTrace();
			        }
				}else{
					if (mImHelper != null && mImHelper.isLogin()) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("code", "app");
							jo.put("act", "ctlvideo");
							jo.put("data","resume");
							mImHelper.send(jo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
				        	e.printStackTrace();
				        }
					}
				}
				// lastPlayMode changes only after a successful request, so a failed request is
				// repeated on the next resume.
				if (lastPlayMode != LeConfig.PlayMode) {
					// You need to request the server again, to notify the
					// server of you new playmode
					new AsyncTask<Void, Void, ResponseResult>() {
						@Override
						protected ResponseResult doInBackground(Void... params) {
							return HttpUtils.operateDevice(
									mLeUser.sno,
									API_KEY,
									"play",
									"continue",
									VideoId,
									-1,
									-1,
									-1,
									LeConfig.PlayMode,
									"cartoon");
						}

						@Override
						protected void onPostExecute(ResponseResult result) {
							if (result.isSuccess()) {
								lastPlayMode = LeConfig.PlayMode;
							}
						}
					}.execute();
				}
				play.setImageResource(R.drawable.pause_new_icon);
				mPlayView.play();
			}
			break;
		case R.id.vol_down:
			// Volume 0 is sent and level 0 saved.
			setvolume(0);
			volume_seek.setProgress(0);
			LePreference.getInstance().save("devicevolume", 0);
			break;
		case R.id.vol_up:
			// Volume 100 is sent and shown, while level 15 is saved, which onCreate later shows as
			// 15 × 6 = 90.
			setvolume(100);
			volume_seek.setProgress(100);
			LePreference.getInstance().save("devicevolume", 15);
			break;
		case R.id.connect2WifiLayout:
			// 链接WIFI
			if(LeConfig.marker == 2){
				Intent i = new Intent(this,ConnectWifiActivity2.class);
				i.putExtra("fromPage","DevicePropertyActivity");
				// CLEAR_TOP with SINGLE_TOP reuses an existing instance of that screen in the task
				// instead of stacking a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}else{
				Intent i = new Intent(this,ConnectWifiActivity2.class);
				i.putExtra("fromPage","DevicePropertyActivity");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.breath_light_layout:
			Intent intent = new Intent(this,BreathLightActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.playmode:
			// While paused the mode changes locally and reaches the server on resume; while
			// playing the server is asked first with the next one-based mode and the icon changes
			// only on success. Example: index 2 gives nextVal 3, which is not below
			// playMode.length and wraps to 0, so mode 1 is sent. Other states ignore the tap.
			if (PlayState.Pause.equals(mPlayState) && LeConfig.isDeviceConnect) {
				switchPlayMode();
			} else if (PlayState.Playing.equals(mPlayState)
					&& LeConfig.isDeviceConnect) {
				new AsyncTask<Void, Void, ResponseResult>() {
					@Override
					protected ResponseResult doInBackground(Void... params) {
						int nextVal = mCurrentPlayMode + 1;
						if (nextVal >= playMode.length) {
							nextVal = 0;
						}
						return HttpUtils.operateDevice(mLeUser.sno,
								API_KEY, "play", "continue", VideoId,
								-1, -1, -1, nextVal+1, "cartoon");
					}

					@Override
					protected void onPostExecute(ResponseResult result) {
						if (Tools.isNotEmpty(result) && result.isSuccess()) {
							switchPlayMode();
						} else if (Tools.isNotNullStr(result)) {
							toastShow(result.data);
						}
					}
				}.execute();
			}
			break;
		}
	}

	@Override
	public void onConnectionChanged(final boolean connect) {
		// Posted to the main thread because the transport may call from elsewhere. On reconnect
		// the title is replaced only while it still shows the disconnected text, so a playing
		// title is kept.
		DevicePropertyActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (wifiStateTv != null) {
					if (!connect) {
						LeConfig.isDeviceConnect = false;
						wifiStateTv.setText("设备未连接");
						mPowerTextView.setText("--%");
						storageTextView.setText("N/A");
						tv_title.setText("设备未连接");
						strTitle = "设备未连接";
						lastParentid = 0;
						lastVideoId = 0;
						imageCover.setImageResource(R.drawable.device_property_defaultcover_ybxt);
					} else {
						LeConfig.isDeviceConnect = true;
						wifiStateTv.setText("设备已连接");
						if(Tools.isNotEmpty(mCoverUrl)){
							showBackgroundImg(mCoverUrl);
						}
						if (Tools.isNotEmpty(strTitle)
								&& strTitle.contains("设备未连接")) {
							strTitle = "设备已连接";
							tv_title.setText(strTitle);
						}
					}
				}
			}
		});
	}

	/**
	 * Order matters: the transport listeners and the first machine-info request come before the
	 * views are filled. Socket mode asks for machine info and, 500 ms later, requests the device
	 * connection; IM mode either registers, asks, arms the watchdog and starts polling, or begins
	 * login through checkUserImSig. Then the title, play mode, volume, shutdown dialog and
	 * countdown bar are set up, and in IM mode a TIM connection listener is installed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_property_layout);
		hideTitleView();
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", 202);
				jo.put("act", "machineinfo");
				SocketThreadManager.getInstance().send(jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
	        	e.printStackTrace();
	        }
			mHandler2.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SocketThreadManager.getInstance().requestConnectDevice();
				}
			}, 500);
		} else {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				try {
					JSONObject jo = new JSONObject();
					jo.put("code", "app");
					jo.put("act", "machineinfo");
					mImHelper.send(jo.toString());
					stopCountdownTimer();
					startCountdownTimer();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.postDelayed(runnable, 15000);
			} else {
				checkUserImSig();
			}
		}
		wifiStateTv = (TextView) findViewById(R.id.wifiStateTv);
		if (LeConfig.isDeviceConnect) {
			wifiStateTv.setText("设备已连接");
			tv_title.setText("当前暂无播放");
			strTitle = "当前暂无播放";
		} else {
			wifiStateTv.setText("设备未连接");
			tv_title.setText("设备未连接");
			strTitle = "设备未连接";
		}

		mScrollView.setOnScrollChangedCallback(this);
		playMode = new int[] { R.drawable.single_song_mode,
				R.drawable.single_song_repeat_mode,
				R.drawable.sequence_song_mode };

		mBottomUpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.bottom_up);
		mBottomUpAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		LeConfig.PlayMode = LePreference.getInstance().getInt(
				"playmode", 3);
		// The stored one-based mode becomes the zero-based index; a stored 0 or less falls back to
		// index 0.
		mCurrentPlayMode = LeConfig.PlayMode - 1;
		if (mCurrentPlayMode < 0) {
			mCurrentPlayMode = 0;
		}
		lastPlayMode = LeConfig.PlayMode;

		strTitle = tv_title.getText().toString().trim();
		imgPlayMode.setBackgroundResource(playMode[mCurrentPlayMode]);
		// isDeviceOnline reads this flag before making its request.
		LeConfig.isInternetAvailable = Tools.isNetworkAvailable(this);
		volume_seek.setMax(100);
		volume_seek.setOnSeekBarChangeListener(this);
		// Without a saved level the bar starts at level 8, shown as 48.
		int volume = LePreference.getInstance().getInt("devicevolume", 8);
		volume_seek.setProgress(volume * 6);
		shutdownRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(
						DevicePropertyActivity.this)
						.setMessage("确定要关闭波比侠设备？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if(!LeConfig.isDeviceConnect){
									dialog.dismiss();
									CommonUtil.showToask(DevicePropertyActivity.this, "设备不在线");
								}else{
									turnPowerOff();
									dialog.dismiss();
								}
							}
						});
				if (!isFinishing())
					builder.create().show();
			}
		});
		handleCountDownLogic();
		if(LeConfig.marker != 2){
			// onDisconnected marks the device offline and resets the screen; onConnected asks for
			// machine info again and re-arms the watchdog while the helper is logged in.
			TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
				@Override
				public void onDisconnected(int code, String desc) {
					LeConfig.isDeviceConnect = false;
					if (mPlayView != null && mPlayView.isPlay()) {
						mPlayView.pause();
					}
					wifiStateTv.setText("设备未连接");
					tv_title.setText("设备未连接");
					strTitle = "设备未连接";
					mPowerTextView.setText("--%");
					storageTextView.setText("N/A");
					lastParentid = 0;
					lastVideoId = 0;
					imageCover.setImageResource(R.drawable.device_property_defaultcover_ybxt);
				}

				@Override
				public void onConnected() {
					if (mImHelper != null && mImHelper.isLogin()) {
						try {
							JSONObject jObject = new JSONObject();
							jObject.put("code", "app");
							jObject.put("act", "machineinfo");
							mImHelper.send(jObject.toString());
							stopCountdownTimer();
							startCountdownTimer();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onWifiNeedAuth(String name) {

				}
			});
		}
	}

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_property_layout, menu);
		return true;
	}

	@Override
	public void onDataReceived(final String data) {
		// Runs on the main thread and dispatches on the "act" text by substring, in order:
		// Device_Login, Device_Logout, the ignored switch notice, machineinfo, heart. Data that is
		// not JSON only prints the JSONException.
		DevicePropertyActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Tools.isNotEmpty(data)) {
					try {
						JSONObject obj = new JSONObject(data.toString());
						if (Tools.isNotEmpty(obj)
								&& !obj.isNull("act")) {
							String strAct = obj.getString("act");
							if (Tools.isNotEmpty(strAct)) {
								// Device login marks the device connected, restores the title and
								// cover, and requests machine info over the active transport; in
								// IM mode the watchdog is also re-armed.
								if (strAct.contains("Device_Login")) {
									LeConfig.isDeviceConnect = true;
									wifiStateTv.setText("设备已连接");
									if (Tools.isNotEmpty(strTitle)&& strTitle.contains("设备未连接")) {
											strTitle = "设备已连接";
											tv_title.setText(strTitle);
									}
									if(Tools.isNotEmpty(mCoverUrl)){
										showBackgroundImg(mCoverUrl);
									}
									if (LeConfig.marker == 2) {
										try {
											JSONObject jo = new JSONObject();
											jo.put("code", 202);
											jo.put("act", "machineinfo");
											SocketThreadManager.getInstance()
													.send(jo.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										if (mImHelper != null
												&& mImHelper.isLogin()) {
											try {
												JSONObject jObject = new JSONObject();
												jObject.put("code", "app");
												jObject.put("act", "machineinfo");
												mImHelper.send(jObject.toString());
												stopCountdownTimer();
												startCountdownTimer();
											} catch (JSONException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else if (strAct.contains("Device_Logout")) {
									LeConfig.isDeviceConnect = false;
								} else if (strAct.contains("Device_APP_Connection_Switched")) {

								} else if (strAct.contains("machineinfo")) {
									// The watchdog is cancelled before "data" is checked, so any
									// machineinfo reply counts as proof the device is alive.
									stopCountdownTimer();
									if (!obj.isNull("data")) {
										String data2 = obj.getString("data").toString();
										SocketMachineInfo socketMachineInfo = JsonSerializer
												.getInstance().deserialize(data2,
														SocketMachineInfo.class);
										LeConfig.isDeviceConnect = true;
										wifiStateTv.setText("设备已连接");
										if (Tools.isNotEmpty(strTitle)
												&& strTitle.contains("设备未连接")) {
											strTitle = "设备已连接";
											tv_title.setText(strTitle);
											if(Tools.isNotEmpty(mCoverUrl)){
												showBackgroundImg(mCoverUrl);
											}
										}
										if (Tools.isNotEmpty(socketMachineInfo)) {
											mPowerTextView.setText(socketMachineInfo.power + "%");
											mBatteryIndicator.updateBattery(socketMachineInfo.power/100f);
											mVersionTextView.setText("当前版本: "+socketMachineInfo.version);
											// Both sizes must be non-zero for the text. The L
											// suffix keeps the product in long arithmetic: 8,000 ×
											// 1024 × 1024 = 8,388,608,000, more than an int holds.
											if(socketMachineInfo.usesize!=0&&socketMachineInfo.discsize!=0){
												if(LeConfig.marker == 2){
													storageTextView.setText(Tools.FormatFileSize(Formatter.formatFileSize(DevicePropertyActivity.this,
															(socketMachineInfo.discsize - socketMachineInfo.usesize) * 1024L)
															+ "/"+ Formatter.formatFileSize(DevicePropertyActivity.this, socketMachineInfo.discsize*1024L)));
												}else{
													storageTextView.setText(Tools.FormatFileSize(Formatter.formatFileSize(DevicePropertyActivity.this,
															(socketMachineInfo.discsize - socketMachineInfo.usesize) * 1024L * 1024L)
															+ "/"+ Formatter.formatFileSize(DevicePropertyActivity.this, socketMachineInfo.discsize*1024L*1024L)));
												}
											}
											if(socketMachineInfo.discsize!=0)
											mStorageIndicator.convert2Angle((socketMachineInfo.discsize - socketMachineInfo.usesize), socketMachineInfo.discsize);
											// A charge value of exactly 1 shows the charging
											// state; any other value clears it.
											if (socketMachineInfo.charge == 1) {
												mBatteryIndicator.setChargeState(true);
											} else {
												mBatteryIndicator.setChargeState(false);
											}
										}
									}
								} else if (strAct.contains("heart")) {
									LeConfig.isDeviceConnect = true;
									wifiStateTv.setText("设备已连接");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Polling callbacks go first so the runnable cannot repost itself, then the play view is
	 * released, the input-method references are cleared, this activity leaves the active
	 * transport's listener lists and the watchdog is cancelled, all before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mPlayView != null) {
			mPlayView.releaseContext();
			mPlayView = null;
		}
		fixInputMethodManagerLeak(this);
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
		} else {
			if (mImHelper != null) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
		stopCountdownTimer();
		super.onDestroy();
	}

	@Override
	public void onIMLoginError(int code, String msg) {
		// Fetches the helper if needed and calls login again right away; any further error returns
		// here.
		if (mImHelper == null) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
		if (mImHelper != null) {
			mImHelper.login();
		}
	}

	@Override
	public void onIMLoginSuccess() {
		// Registers as listener, connects to the app's machine id and, when the application has a
		// user, sends the connect message with that user's id; the machine from getBaby is used
		// without a null check.
		LeMachine machine = LeXiaoXiaoBanApp.getInstance().getBaby();
		if (mImHelper != null) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			mImHelper.connect(machine.id);
			LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
			if (user != null) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("code", "app");
					jo.put("act", "connect");
					jo.put("data", user.id);
					mImHelper.send(jo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onIMSendError(int code, String msg) {
		// A send error only makes sure the helper reference is set; the failed message is not
		// resent.
		if (mImHelper == null) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
	}

	@Override
	public void onIMSendSuccess() {
	}

	@Override
	public void onNetWorkDisconn() {

	}

	@Override
	public void onPause() {
		// Unregisters the receiver and sets it to null so onStop does not unregister it twice,
		// then saves the countdown minutes.
		super.onPause();
		MobclickAgent.onPause(this);
		// unregister broadcast receiver
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		LeXiaoXiaoBanLog.i(TAG, "Unregistered broacast receiver");
		saveVariable();
	}

	@Override
	public void onPlayMedia(final PlayState playState,MediaType dtype, final JSONObject data) {
		// Both fields are written on the calling thread before the view update is posted, so
		// button handlers see the new state even before the screen changes.
		mPlayState = playState;
		mMediaType = dtype;
		DevicePropertyActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Offline clears the title, ids and cover and re-enables every control.
				if (playState.equals(PlayState.Offline)) {
					mMediaType = MediaType.None;
					tv_title.setText("设备未连接");
					strTitle = "设备未连接";
					lastParentid = 0;
					lastVideoId = 0;
					imageCover.setImageResource(R.drawable.device_property_defaultcover_ybxt);
					imgPlayMode.setEnabled(true);
					rewindbtn.setEnabled(true);
					prebtn.setEnabled(true);
					nextbtn.setEnabled(true);
					forward.setEnabled(true);
				} else if (playState.equals(PlayState.NoResource) || playState.equals(PlayState.Stop)) {
					mMediaType = MediaType.None;
					if (LeConfig.isDeviceConnect) {
						tv_title.setText("当前暂无播放");
						strTitle = "当前暂无播放";
					} else {
						tv_title.setText("设备未连接");
						strTitle = "设备未连接";
						lastParentid = 0;
						lastVideoId = 0;
						imageCover.setImageResource(R.drawable.device_property_defaultcover_ybxt);
					}
					mPlayView.pause();
					imgPlayMode.setEnabled(true);
					rewindbtn.setEnabled(true);
					prebtn.setEnabled(true);
					nextbtn.setEnabled(true);
					forward.setEnabled(true);
				} else if (PlayState.Pause.equals(playState)
						|| PlayState.Playing.equals(playState)) {
					if (PlayState.Playing.equals(playState)) {
						if (mPlayView != null && !mPlayView.isPlay()) {
							mPlayView.play();
						}
						play.setImageResource(R.drawable.pause_new_icon);
					}
					if (PlayState.Pause.equals(playState)) {
						mPlayView.pause();
						play.setImageResource(R.drawable.play_new_icon);
					}

					if (Tools.isNotEmpty(data)) {
						if (data.has("orderid")) {
							mSort = data.optInt("orderid");
						}

						if (data.has("VideoId")) {
							VideoId = data.optInt("VideoId");
							if(VideoId == -1){
								if(data.has("VideoName") && Tools.isNotEmpty(data.optString("VideoName"))){
									// Strips the three suffixes from the file name, so "abc.mp3"
									// becomes "abc".
									strTitle = data.optString("VideoName").replaceAll(".letv", "").replaceAll(".mp3", "").replaceAll(".mp4", "");
									tv_title.setText(strTitle);
								}
							}
						}
						if (data.has("parentid")) {
							Parentid = data.optInt("parentid");
						}

						if(Parentid == -1){
							imgPlayMode.setVisibility(View.GONE);
						}else{
							imgPlayMode.setVisibility(View.VISIBLE);
						}

						// Game, other-app, teacher and habit items get a fixed label and disabled
						// controls. "teacher_habit" is tested before "habit" because it also
						// contains "habit"; without that order teacher items would be labelled as
						// habits.
						if (data.has("type") && Tools.isNotEmpty(data.optString("type")) 
								&& (data.optString("type").contains("game") || data.optString("type").contains("playother")
								|| data.optString("type").contains("teacher_habit"))||data.optString("type").contains("habit")) {
							if(data.optString("type").contains("game")){
								tv_title.setText("互动游戏");
								strTitle = "互动游戏";
							}else if(data.optString("type").contains("teacher_habit")){
								tv_title.setText("老师课程");
								strTitle = "老师课程";
							}else if(data.optString("type").contains("habit")){
								tv_title.setText("习惯养成");
								strTitle = "习惯养成";
							}else{
								tv_title.setText("其它");
								strTitle = "其它";
							}
							imgPlayMode.setEnabled(false);
							rewindbtn.setEnabled(false);
							prebtn.setEnabled(false);
							nextbtn.setEnabled(false);
							forward.setEnabled(false);
						}else{
							imgPlayMode.setEnabled(true);
							rewindbtn.setEnabled(true);
							prebtn.setEnabled(true);
							nextbtn.setEnabled(true);
							forward.setEnabled(true);
						}

						// A new detail fetch happens only when the parent changes, or the parent
						// stays and the video changes, so repeated reports of the same item send
						// no request. Titles containing the game label skip the cover and title
						// fetch.
						if ((data.has("type") && lastParentid != Parentid)
								|| (data.has("type") && lastParentid == Parentid && lastVideoId != VideoId)) {
							lastParentid = Parentid;
							lastVideoId = VideoId;
							if (Tools.isEmpty(strTitle)
									|| (Tools.isNotEmpty(strTitle) && !strTitle
											.contains("互动游戏"))) {

								// 数据自带封面时直接使用，否则按类型查询详情
								if(data.has("pic") && Tools.isNotEmpty(data.optString("pic"))){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											showBackgroundImg(data.optString("pic"));
										}
									});
								} else {
									// Story or dub types query the story endpoint; every other
									// type queries the album endpoint.
									if (data.optString("type").contains("story") || data.optString("type").contains("dub")) {
										getDubDetail();
									} else
										getAlbumDetail();
								}
							}
						}
					}
				}
			}
		});

	}

	@Override
	public void onPlayNextFailed() {

	}

	@Override
	public void onPlayPrevFailed() {

	}

	@Override
	public void onPowerChanged(final int percent) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

	}

	@Override
	public void onReceivedVoiceMessage(String info) {

	}

	@Override
	public void onRemoteLogin() {

	}

	@Override
	public void onResume() {
		// Refreshes the user, MAC id and volume, fetches machine details, and in socket mode asks
		// for the play status and requests the connection. Then initView runs, the receiver is
		// registered for the countdown and device-detail broadcasts, and the play view is
		// synchronised with the last known state.
		super.onResume();
		MobclickAgent.onResume(this);
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (mLeUser != null) {
			// getMachineDetails below builds its URL from this value, so it must be set first.
			LeConfig.MAC_ID = mLeUser.machine.id;
			LeConfig.PHONE_NUM = mLeUser.id;
			volume_seek.setProgress(mLeUser.machine.volume * 6);
		}
		mMacIdTextView.setText(LeConfig.MAC_ID);
		getMachineDetails();

		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance();
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", 202);
				jo.put("act", "videostatu");
				SocketThreadManager.getInstance().send(jo.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
                e.printStackTrace();
            }
			SocketThreadManager.getInstance().requestConnectDevice();
		}

		initView();

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.letv.xiaoxiaoban.service.countdown_br".equals(action)) {
					updateGUI(intent);
				}else if("device.details.update.event".equals(action)){
					// Device details from a broadcast are shown with the same rules as a
					// machineinfo reply in onDataReceived.
					SocketMachineInfo socketMachineInfo = (SocketMachineInfo)
							intent.getSerializableExtra("socketmachineinfo");
					if(socketMachineInfo!=null){
						mPowerTextView.setText(socketMachineInfo.power + "%");
						mBatteryIndicator.updateBattery(socketMachineInfo.power/100f);
						mVersionTextView.setText("当前版本: "+socketMachineInfo.version);
						if(socketMachineInfo.usesize!=0&&socketMachineInfo.discsize!=0){
							if(LeConfig.marker == 2){
								storageTextView.setText(Tools.FormatFileSize(Formatter.formatFileSize(context,
										(socketMachineInfo.discsize - socketMachineInfo.usesize) * 1024L)
										+ "/"+ Formatter.formatFileSize(context, socketMachineInfo.discsize*1024L)));
							}else{
								storageTextView.setText(Tools.FormatFileSize(Formatter.formatFileSize(context,
										(socketMachineInfo.discsize - socketMachineInfo.usesize) * 1024L * 1024L)
										+ "/"+ Formatter.formatFileSize(context, socketMachineInfo.discsize*1024L*1024L)));
							}
						}
						if(socketMachineInfo.discsize!=0)
						mStorageIndicator.convert2Angle((socketMachineInfo.discsize - socketMachineInfo.usesize), socketMachineInfo.discsize);
						if (socketMachineInfo.charge == 1)
							mBatteryIndicator.setChargeState(true);
						else
							mBatteryIndicator.setChargeState(false);
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.letv.xiaoxiaoban.service.countdown_br");
		filter.addAction("device.details.update.event");
		registerReceiver(mReceiver, filter);
		LeXiaoXiaoBanLog.i(TAG, "Registered broacast receiver");

		if ((mPlayState == PlayState.None || mPlayState == PlayState.Stop)) {
			play.setImageResource(R.drawable.pause_new_icon);
		}
		if (mPlayState == PlayState.Offline) {
			// mTitleText belongs to the base activity.
			mTitleText.setText("设备已掉线");
		}
		if (mPlayState.equals(PlayState.Pause)
				|| mPlayState.equals(PlayState.Stop)) {
			mPlayView.pause();
		} else if (mPlayState.equals(PlayState.Playing)) {
			mPlayView.play();
		}
		mPlayView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onScroll(int l, int t, int oldl, int oldt) {

		// The rate is the scroll position over the scrollable range: content 1500 with viewport
		// 1000 gives range 500, so t = 400 yields 0.8 and the title switches to the short label,
		// while t = 200 yields 0.4 and shows strTitle. When the content fits, the division gives
		// infinity or NaN and t / 500 replaces it. The header background alpha follows the same
		// rate.
		float rate = t / 500.0f;
		int offset = mScrollView.getHeight();
		float realRate = ((float) t)
				/ ((float) (mScrollView.getChildAt(0).getMeasuredHeight() - offset));
		if ((mScrollView.getChildAt(0).getMeasuredHeight() - offset) <= 0)
			realRate = rate;
		if (realRate >= (float) 0.8 && realRate <= 1) {
			tv_title.setText("设备");
		} else {
			tv_title.setText(strTitle);
		}
		img_headbg.setAlpha(realRate);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStop() {
		// Second point for unregistering; it normally finds null after onPause, and any exception
		// is swallowed.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {

		}
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The volume request is sent only when the thumb is released, since onProgressChanged does
		// nothing.
		setvolume(seekBar.getProgress());
	}

	@Override
	public void onUpgrade(int progress) {

	}

}
