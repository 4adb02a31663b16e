/*
 * Shows one word entry from a catalog list and has a paired device play its voice. loadData
 * fetches the entry for a catalog id, builds the image list and text shown on screen, then
 * pushDevicePlayCmd sends a voice URL to the device and the phone's music stream is muted.
 * Commands and replies travel over one of two transports chosen by LeConfig.marker: the socket
 * manager when it equals 2, otherwise the IM helper, which onCreate first logs in with a cached or
 * freshly fetched signature. The previous and next buttons step id_position through the list from
 * the intent and reload, and the play button switches which voice URL is pushed. onDestroy
 * unmutes, pauses the device and detaches the listeners registered in onCreate.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.ListViewAdapter;
import com.letv.yiboxuetang.enums.MediaState;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.ImUserSig;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.SubCategoryItemDetail;
import com.letv.yiboxuetang.model.SubSubCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.ScrollViewWithListView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "Wakelock", "ClickableViewAccessibility"})
public class PlayingYouerDanciActivity extends BaseActivity
		implements View.OnClickListener, OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {

	private MediaPlayer mediaPlayer;

	private boolean hasplayswitch;

	int id;

	// Index into listSubSubCategoryItem of the entry on screen, first read from the intent extra
	// and then wrapped by the previous and next buttons.
	int id_position;
	
	private String titleflag;

	@InjectView(id = R.id.list_image) private ScrollViewWithListView list_image;
	@InjectView(id = R.id.tv_cont) private TextView tv_cont;
	
	@InjectView(click = true, id = R.id.replay) private ImageButton replay;
	@InjectView(click = true, id = R.id.prebtn) private ImageButton prebtn;
	@InjectView(click = true, id = R.id.play) private TextView play;
	@InjectView(click = true, id = R.id.nextbtn) private ImageButton nextbtn;

	@InjectView(id = R.id.scroll_vieww) private ScrollView scroll_vieww;

	boolean replayon = false;

	private MediaState mMediaState = MediaState.None;

	private boolean SwitchSoundToDevice = true;

	private boolean isEnable;

	private ListViewAdapter mListViewAdapter;

	private ArrayList<SubCategoryItemDetail> mSubCategoryItemDetail;

	private ArrayList<SubSubCategoryItem> listSubSubCategoryItem = null;

	private ArrayList<String> imgList = new ArrayList<String>();

	// Voice URLs of the current entry, split on '|' from its voice field; pushDevicePlayCmd picks
	// one of them.
	private String[] strMusic;

	// Text read from a .txt resource on a worker thread and handed to the UI thread through
	// handler message 6.
	private String strContent = "";
	
	boolean isClickPause;

	private int currentTime = 0;

	private AudioManager audioMgr = null;

	// Set by loadData to the last index of strMusic, so it selects the final voice URL.
	private int mIndex = 0;
	// Music-stream volume captured in onCreate before any muting.
	int defvol;
	int ret = 0;
	int playtime;

	private boolean trafficWarning;

	private boolean isCHN = false;

	private enum PlayStep {
		VOICE, STORY_VOICE, EXPLAIN_VOCIE
	}

	PlayStep mPlayStep = PlayStep.VOICE;

	private void playExplainVoice() {

	}

	private void playStoryVoice() {

	}

	private String playURL = "";

	// Sends a single-item play command for the voice chosen by isCHN. Example: voice "a.mp3|b.mp3"
	// gives strMusic of length 2 and mIndex 1, so it sends a.mp3 when isCHN is false and b.mp3
	// when it is true. It does nothing before loadData has filled strMusic.
	private void pushDevicePlayCmd() {// 语音

		if (strMusic == null || mIndex >= strMusic.length) {
			return;
		}

		if (!isCHN) {
			playURL = strMusic[0];
		} else {
			playURL = strMusic[mIndex];
		}

		// The socket format puts numeric code 202 and the fields at the top level; the IM format
		// uses code "app" and carries the fields as a JSON string under "data".
		if (LeConfig.marker == 2) {
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("code", 202);
				mJsonObject.put("act", "playsingle");
				mJsonObject.put("url", playURL);
				mJsonObject.put("op", "");
				mJsonObject.put("starttime", 0);
				SocketThreadManager.getInstance().send(mJsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("code", "app");
				mJsonObject.put("act", "playsingle");
				JSONObject mData = new JSONObject();
				mData.put("url", playURL);
				mData.put("op", "");
				mData.put("starttime", 0);
				mJsonObject.put("data", mData.toString());
				// Unlike pause and resume, this branch needs only a helper instance, not a
				// logged-in one.
				if (mImHelper != null) {
					mImHelper.send(mJsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Asks the device to resume playback, using the same two message formats as pushDevicePlayCmd.
	// The IM branch sends only while the helper is logged in.
	private void resumeDevicePlay() {
		if (LeConfig.marker == 2) {
			try {
				JSONObject mJsonObject = new JSONObject();
				mJsonObject.put("code", 202);
				mJsonObject.put("act", "ctlvideo");
				mJsonObject.put("data", "resume");
				SocketThreadManager.getInstance().send(mJsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("code", "app");
					mJsonObject.put("act", "ctlvideo");
					mJsonObject.put("data", "resume");
					mImHelper.send(mJsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Asks the device to pause playback, mirroring resumeDevicePlay with "pause" as the data;
	// onDestroy calls it.
	private void pauseDevicePlay() {
		if (LeConfig.marker == 2) {
			try {
				JSONObject mJsonObject = new JSONObject();
				mJsonObject.put("code", 202);
				mJsonObject.put("act", "ctlvideo");
				mJsonObject.put("data", "pause");
				SocketThreadManager.getInstance().send(mJsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("code", "app");
					mJsonObject.put("act", "ctlvideo");
					mJsonObject.put("data", "pause");
					mImHelper.send(mJsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Replaces the handler so that message 6, sent by getContent from its worker thread, updates
	// tv_cont on the UI thread. All other message codes are ignored.
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				switch (msg.what) {
				case 6:
					tv_cont.setText(strContent);
					break;
				default:
					break;
				}
			}
		};

	}

	// Reads the sibling entry list, the starting position (default -1) and a title flag from the
	// intent.
	private void doInit() {
		listSubSubCategoryItem = (ArrayList<SubSubCategoryItem>) getIntent()
				.getSerializableExtra("listdata");
		id_position = getIntent().getIntExtra("id_position", -1);
		 titleflag=getIntent().getStringExtra("titleflag");
	}

	private void initLize() {

	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youerdanci);
		setTitle("幼儿单词");
		/** init wake lock **/
		mWakeLock = Tools.getWakeLock(this, "my Lock");

		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		defvol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// With the socket transport, listeners are registered at once and a status query is sent
		// one second later on the handler.
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject mJsonObject = new JSONObject();
						mJsonObject.put("code", 202);
						mJsonObject.put("act", "videostatu");
						SocketThreadManager.getInstance().send(mJsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		} else {
			// With the IM transport, an already logged-in helper connects to the baby device id
			// and announces the user id. Otherwise a login is started, and onIMLoginSuccess
			// performs the same connect step once it succeeds.
			bindService();
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
				mImHelper.connect(baby.id);
				LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
				JSONObject mJsonObject = new JSONObject();
				try {
					mJsonObject.put("code", "app");
					mJsonObject.put("act", "connect");
					mJsonObject.put("data", user.id);
					mImHelper.send(mJsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (mImHelper != null) {
					// 获得缓存UserSig
					String userSig = LePreference.getInstance().getString("usersig");
					if (Tools.isNotEmpty(userSig)) {
						mUserSigWrapper = JsonSerializer.getInstance().deserialize(userSig, ImUserSig.class);
					}
					if (Tools.isNotEmpty(mUserSigWrapper)) {
						LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType,
								mUserSigWrapper.SdkAppId, user.id, mUserSigWrapper.Sig);
						mImHelper.mOnIMCallbackListener = PlayingYouerDanciActivity.this;
						mImHelper.login();
					} else {
						getTlsUserSig();
					}
				}
			}
		}

		// p_id is the catalog id of the first entry to load; a negative or missing value loads
		// nothing.
		int cid = getIntent().getIntExtra("p_id", -1);
		hasplayswitch = getIntent().getBooleanExtra("hasplayswitch", false);
		doInit();
		initLize();
		// Runs after the transport setup above.
		initHandler();

		if (cid >= 0) {
			loadData(cid);
		}
	}

	private ImHelper mImHelper;

	private ImUserSig mUserSigWrapper;

	// Fetches the shared IM helper and, only if it is logged in, registers this screen for data
	// and device-state callbacks and requests machine info.
	private void bindService() {
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		if (mImHelper != null && mImHelper.isLogin()) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			try {
				JSONObject mJsonObject = new JSONObject();
				mJsonObject.put("code", "app");
				mJsonObject.put("act", "machineinfo");
				mImHelper.send(mJsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** fetch an IM user signature from the server, cache it and log in with it */
	private void getTlsUserSig() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
				// Falls back to the stored user when the app holds none in memory.
				params.put("user", (user == null ? Tools.restoreLeUser() : user).id);
				params.put("key", "YOUR_TLS_LOGIN_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", params, "POST");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					mUserSigWrapper = JsonSerializer.getInstance().deserialize(result.data, ImUserSig.class);
					if (mUserSigWrapper != null) {
						LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
						if (user == null) {
							user = Tools.restoreLeUser();
						}
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType,
								mUserSigWrapper.SdkAppId, user.id, mUserSigWrapper.Sig);
						// The raw response is saved so that the next onCreate can deserialize it
						// instead of asking the server again.
						LePreference.getInstance().save("usersig", result.data);
						mImHelper.mOnIMCallbackListener = PlayingYouerDanciActivity.this;
						mImHelper.login();
					}
				} else if (Tools.isNotNullStr(result.data)) {
					// On failure, any message text the server returned is shown as a toast.
					Toast.makeText(PlayingYouerDanciActivity.this, result.data, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}

	// Fetches the episode detail for parentId and applies only its first item. Images come from
	// its img field, text from story_name and explain or from a .txt file, and voices from its
	// voice field.
	private void loadData(final int parentId) {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("p_id", parentId);
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/episode", params,
						"GET");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// Old details are cleared first, so an empty or unparsable reply leaves an empty
				// list and nothing on screen is changed.
				if (mSubCategoryItemDetail != null) {
					mSubCategoryItemDetail.clear();
				}
				if (Tools.isNotEmpty(result.data)) {
					try {
						mSubCategoryItemDetail = (ArrayList<SubCategoryItemDetail>) JsonSerializer.getInstance()
								.deserialize(result.data, ArrayList.class, SubCategoryItemDetail.class);
					} catch (Exception e) {

					}
				}
				if (mSubCategoryItemDetail != null && !mSubCategoryItemDetail.isEmpty()) {
					imgList.clear();
					final String urls = mSubCategoryItemDetail.get(0).img;

					int count = 0;
					String[] urll = urls == null ? null : urls.split("\\|");
					if (Tools.isNotEmpty(urls)) {
						// A .txt URL leaves count at 0, so no images are shown and the text is
						// fetched on a new thread.
						if (urls.contains(".txt")) {
							strContent = "";
							new Thread() {
								public void run() {
									try {
										getContent(urls);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						} else if (urls.contains("http")) {
							if (urll != null) {
								count = urll.length;
							} else {
								count = 1;
							}
						} else {
							count = Integer.parseInt(urls);
						}
					}

					if (count > 0) {
						if (urll.length > 1) {
							for (int i = 0; i < urll.length; i++) {
								if (urll[i].contains("http")) {
									imgList.add(urll[i]);
								}
							}
						} else {
							if (urls.contains("http")) {
								imgList.add(urls);
							} else {
								String substring = mSubCategoryItemDetail.get(0).voice;
								int index = substring.lastIndexOf("/");
								for (int i = 1; i <= count; i++) {
									imgList.add(substring.substring(0, index + 1) + "a" + i + ".jpg");
								}
							}
						}
					} else {
						list_image.setVisibility(View.GONE);
					}

					if (!imgList.isEmpty()) {
						list_image.setVisibility(View.VISIBLE);
						// The adapter is created once and then only handed the new list on later
						// loads.
						if (mListViewAdapter == null) {
							mListViewAdapter = new ListViewAdapter(PlayingYouerDanciActivity.this, imgList);
							list_image.setAdapter(mListViewAdapter);
							mListViewAdapter.notifyDataSetChanged();
						} else {
							mListViewAdapter.setData(imgList);
							mListViewAdapter.notifyDataSetChanged();
						}
					}

					if (Tools.isNotEmpty(mSubCategoryItemDetail.get(0).story_name)) {
						tv_cont.setText(mSubCategoryItemDetail.get(0).story_name + "\n"
								+ mSubCategoryItemDetail.get(0).explain);
					}
					strMusic = mSubCategoryItemDetail.get(0).voice.split("\\|");
					mIndex = strMusic.length - 1;
					// Playback is pushed unless img is a non-empty http URL containing "/know/".
					// When pushed, the phone's music stream is muted so only the device plays.
					if (!Tools.isNotEmpty(urls) || !urls.contains("http") || !urls.contains("/know/")) {
						if (SwitchSoundToDevice) {
							currentTime = 0;
							pushDevicePlayCmd();
							mute();
						} else {
							unmute();
						}
						// Puts playURL back to the last voice URL, whatever pushDevicePlayCmd
						// chose.
						if (strMusic != null && mIndex < strMusic.length) {
							playURL = strMusic[mIndex];
						}
					}
				}
			}
		}).execute();
	}

	// Downloads urlPath as UTF-8 text with a 3 s connect and 5 s read timeout, one character at a
	// time. Any status other than 200 yields an empty string. It must run off the UI thread; it
	// stores the text in strContent and posts message 6 so the handler shows it.
	public String getContent(String urlPath) throws Exception {
		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(5000);
		String tv = "";
		try {
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				InputStreamReader isr;
				isr = new InputStreamReader(inputStream, "utf-8");
				try {
					int ch;
					StringBuilder sb = new StringBuilder();
					while ((ch = isr.read()) != -1) {
						sb.append((char) ch);
					}
					tv = sb.toString();
				} finally {
					// Closes the reader even when a read fails; the finally below always
					// disconnects.
					isr.close();
				}
			}
		} finally {
			conn.disconnect();
		}
		strContent = tv;
		handler.sendEmptyMessage(6);
		return tv;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.replay:
			// The replay toggle only swaps the button icon here.
			replayon = !replayon;
			if (replayon) {
				replay.setImageResource(R.drawable.xueban_play_replay_off);
			} else {
				replay.setImageResource(R.drawable.xueban_play_replay_on);
			}
			break;
		case R.id.prebtn:
			// Steps back with wrap-around. Example: position 0 in a list of 5 becomes 4. An empty
			// list gives 0, and the size check then skips the load.
			id_position--;
			if (id_position < 0) {
				id_position = listSubSubCategoryItem.size() - 1;
				if (id_position < 0) {
					id_position = 0;
				}
			}
			if (id_position < listSubSubCategoryItem.size()) {
				loadData(listSubSubCategoryItem.get(id_position).id);
			}
			break;
		case R.id.play:
			// Flips which voice URL pushDevicePlayCmd sends and resends it at once. The label
			// shows the language that the next press switches to.
			isCHN = !isCHN;
			if (isCHN) {
				play.setText("英");
			} else {
				play.setText("中");
			}
			pushDevicePlayCmd();
			break;

		case R.id.nextbtn:
			id_position++;
			// Steps forward, wrapping from the last entry to 0. An empty list loads nothing.
			if (id_position >= listSubSubCategoryItem.size()) {
				id_position = 0;
			}
			if (id_position < listSubSubCategoryItem.size()) {
				loadData(listSubSubCategoryItem.get(id_position).id);
			}
			break;

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mImHelper != null) {
			mImHelper.mOnIMCallbackListener = null;
		}
		// Unmutes the music stream muted by loadData, then asks the device to pause before the
		// listeners are removed.
		unmute();
		pauseDevicePlay();
		// Listeners are removed from the same transport they were registered on in onCreate.
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
		} else {
			if (mImHelper != null) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
	}

	private PowerManager.WakeLock mWakeLock;

	// The wake lock is held only while the screen is in the foreground: released here and acquired
	// again in onResume.
	@Override
	public void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
	}

	@Override
	public void onPowerChanged(int power) {

	}

	// Both mute helpers fetch the audio service again if audioMgr has not been set yet.
	public void unmute() {
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	private void mute() {
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}

	// Returning true consumes the volume keys, so they leave the phone volume unchanged while this
	// screen is in front; onKeyUp does the same.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onReceivedVoiceMessage(String jsonMessage) {

	}

	// Runs after an IM login started in onCreate or getTlsUserSig. It registers the listeners,
	// connects to the baby device and sends the user id, as onCreate does for an already logged-in
	// helper.
	@Override
	public void onIMLoginSuccess() {
		LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
		mImHelper.setOnDataReceivedListener(this);
		mImHelper.setDeviceStateListener(this);
		mImHelper.connect(baby.id);
		LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("code", "app");
			mJsonObject.put("act", "connect");
			mJsonObject.put("data", user.id);
			mImHelper.send(mJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIMLoginError(int errorCode, String errorMessage) {

	}

	@Override
	public void onIMSendSuccess() {

	}

	@Override
	public void onIMSendError(int errorCode, String errorMessage) {

	}

	// Handles replies from either transport. Code 102 with a stopped playsingle posts an empty
	// task, code 100 with type "disconnect" shows a device-offline toast, and -1 shows a
	// push-failed toast. Toasts are posted to the UI thread because this callback may arrive
	// elsewhere, and duration 0 equals Toast.LENGTH_SHORT.
	@Override
	public void onDataReceived(String context) {
		try {
			final JSONObject mJsonObject = new JSONObject(context.toString());
			if (mJsonObject != null) {
				// Messages without a code, or that fail to parse, are dropped silently.
				if (!mJsonObject.isNull("code")) {
					int code = mJsonObject.getInt("code");
					switch (code) {
					case 102:
						if (!mJsonObject.isNull("act") && !mJsonObject.isNull("PlayState")) {
							String act = mJsonObject.getString("act");
							String state = mJsonObject.getString("PlayState");
							if ("playsingle".equals(act)) {
								if ("stop".equals(state)) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
										}
									});
								}
							}
						}
						break;
					case 100:
						if (!mJsonObject.isNull("type")) {
							String type = mJsonObject.getString("type");
							if ("disconnect".equals(type)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(LeXiaoXiaoBanApp.getAppContext(), "设备连接失败或不在线", 0).show();
									}
								});
							}
						}
						break;
					case -1:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(LeXiaoXiaoBanApp.getAppContext(), "推送到设备失败，请检查设备是否在线", 0).show();
							}
						});
						break;
					default:
						break;
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onPlayMedia(PlayState state, MediaType type, JSONObject data) {

	}

	@Override
	public void onPlayPrevFailed() {

	}

	@Override
	public void onPlayNextFailed() {

	}

	@Override
	public void onCheckDeviceVersion(final String data) {

	}

	@Override
	public void onRemoteLogin() {

	}

	@Override
	public void onNetWorkDisconn() {

	}

	@Override
	public void onConnectionChanged(boolean available) {

	}

	@Override
	public void onUpgrade(int percents) {

	}
}
