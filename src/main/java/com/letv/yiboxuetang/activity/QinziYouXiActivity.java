/*
 * Shows today's parent-child game tasks, fetched over HTTP, and lets the user preview each task's
 * audio while an animated icon plays on the tapped row. Depending on LeConfig.marker, it listens
 * to the device through the socket manager or the IM helper, for connection events and playback
 * state. onCreate registers the listeners and sends a status or info request, then loadDataByMonth
 * fetches today's data and updateDayTask filters it into a fresh adapter. Preview state is shared
 * by mSelectedId, mIsPreviewing, mLastTv and mp3Player, and is reset by clip completion, failed
 * playback and onStop. onDestroy unregisters from the same transport that onCreate chose.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.HabitPlanAdapter;
import com.letv.yiboxuetang.adapter.MyTaskAdapter;
import com.letv.yiboxuetang.adapter.OnPreviewClickListener;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CurrentGrowth_info;
import com.letv.yiboxuetang.model.HabitMedia;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeAudioActionItem;
import com.letv.yiboxuetang.model.LeAudioActionPlan;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.MainPageResult;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.ScrollViewWithListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 亲子游戏
 */
@SuppressLint("InflateParams")
public class QinziYouXiActivity extends BaseActivity implements View.OnClickListener, MyTaskAdapter.OnCheckListener,
		HabitPlanAdapter.OnSetAlarmListener, OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {
	@InjectView(id = R.id.layout_task, click = true)
	private LinearLayout layout_task;
	/**
	 * Also assigned again in onCreate with findViewById before any adapter is set on it.
	 */
	@InjectView(id = R.id.task_views, click = true)
	private ScrollViewWithListView task_views;
	/**
	 * One list instance is reused: updateDayTask clears and refills it before handing it to each
	 * new adapter.
	 */
	private ArrayList<LeAudioActionItem> listLeActionItem = new ArrayList<LeAudioActionItem>();
	private MyTaskAdapter mMyTaskAdapter;
	private CurrentGrowth_info mCurrentGrowth_info;
	private MainPageResult mMainPageResult;
	private HabitMedia mHabitMusic;
	private ImHelper mImHelper;
	private HabitPlanAdapter mHabitPlanAdapter;
	private ArrayList<HabitPlan> arrayListHabitPlan;
	private boolean isPlayingMusic;

	/**
	 * Id of the task whose preview was last tapped; -1 means none, so the first tap always takes
	 * the new-selection branch.
	 */
	private int mSelectedId = -1;
	private boolean mIsPreviewing = false;
	/**
	 * Row text view whose right-hand animated drawable must be stopped when the preview ends or
	 * switches to another row.
	 */
	private TextView mLastTv = null;

	private MediaPlayer mp3Player;
	/**
	 * When a clip ends, this only resets the flag and the icon; the player stays allocated until
	 * the next preview, a toggle-off or onStop releases it.
	 */
	private MediaPlayer.OnCompletionListener mediaPlayerListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mIsPreviewing = false;
			// 动画停止播放
			if (mLastTv != null) {
				stopAnimation(mLastTv);
			}
		}
	};
	/**
	 * Last playback state and video id reported by the device; -1 means no video.
	 */
	private PlayState mPlayState = PlayState.None;
	private int mVideoId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qinzi);
		setTitle("亲子游戏");
		task_views = (ScrollViewWithListView)findViewById(R.id.task_views);
		
		// Marker 2 selects the socket transport; any other value uses the IM helper, which only
		// registers and sends when it is already logged in.
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);

			// The videostatu request (code 202) is posted 1000 ms later rather than sent at once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject job = new JSONObject();
						job.put("code", 202);
						job.put("act", "videostatu");
						SocketThreadManager.getInstance().send(job.toString());

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		} else {
			// bindService already performs the same registration and machineinfo request as the
			// block below, so with a logged-in helper both run.
			bindService();
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);

				try {
					JSONObject job = new JSONObject();
					job.put("code", "app");
					job.put("act", "machineinfo");
					mImHelper.send(job.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Runs on both transport branches; the task list does not depend on the device connection.
		loadDataByMonth();
	}
	
	/**
	 * Fetches the app-wide IM helper and, only if it is logged in, registers this screen for data
	 * and device state and requests machine info.
	 */
	private void bindService() {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				
				try {
					JSONObject job = new JSONObject();
					job.put("code", "app");
					job.put("act", "machineinfo");
					mImHelper.send(job.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	/**
	 * 通过日期查询数据
	 */
	private void loadDataByMonth() {
		// Produces a zero-padded yyyy-MM-dd string; the same string is the query date and the key
		// matched against each plan's date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		final String strToday = sdf.format(Calendar.getInstance().getTime()); // 设置显示成时间字符串的形式
		// doInbackground sends a GET to the index/date endpoint with the stored user's sno and
		// today's date; onRecieveData deserializes the body and rebuilds the list.
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				LeUser user = Tools.restoreLeUser();
				HashMap params = new HashMap<>();
				params.put("sno", user.sno);
				params.put("date", strToday);
				ResponseResult responseResult = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/index/date", params, "GET");
				return responseResult;
			}

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// Only a successful, non-empty response replaces mMainPageResult and refreshes the
				// list; otherwise the current list stays as it was.
				if ((result.isSuccess()) && (Tools.isNotNullStr(result.data))) {
					mMainPageResult = JsonSerializer.getInstance().deserialize(result.data, MainPageResult.class);
					if (Tools.isNotEmpty(mMainPageResult)) {
						updateDayTask(strToday);
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String strToday = sdf.format(Calendar.getInstance().getTime()); // 设置显示成时间字符串的形式
				// Called whether or not data arrived, so the loading indicator never stays up
				// after a failed request.
				dismissLoading();

				return;
			}
		}).execute();
	}

	/**
	 * Releases any current player first, so only one preview can sound at a time.
	 */
	private void previewMp3(String url) {
		releaseMp3Player();
		// releaseMp3Player always leaves the field null, so each preview gets a fresh player.
		if (mp3Player == null) {
			mp3Player = new MediaPlayer();
		}

		// If setDataSource throws, prepare and start are skipped and the player is released.
		boolean failed = false;
		try {
			mp3Player.setDataSource(url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			failed = true;
		} catch (SecurityException e) {
			e.printStackTrace();
			failed = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			failed = true;
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		}

		if (!failed) {
			try {
				// start() runs from the prepared callback, once the source is ready.
				mp3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
					}
				});
				mp3Player.setOnCompletionListener(mediaPlayerListener);
				mp3Player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				failed = true;
			} catch (SecurityException e) {
				e.printStackTrace();
				failed = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				failed = true;
			}
		}
		// Any failure clears the previewing flag and drops the half-configured player.
		if (failed) {
			mIsPreviewing = false;
			releaseMp3Player();
		}
	}

	/**
	 * stop() throws IllegalStateException in states such as idle after a failed setDataSource;
	 * catching it lets release() and the null reset still run.
	 */
	private void releaseMp3Player() {
		if (mp3Player != null) {
			try {
				mp3Player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mp3Player.setOnCompletionListener(null);
			mp3Player.release();
			mp3Player = null;
		}
	}

	/**
	 * Loads the animation drawable on each call and sets it as the right compound drawable (index
	 * 2 of left, top, right, bottom) before starting it.
	 */
	private void startAnimation(TextView tv) {
		if (tv != null) {
			AnimationDrawable anim = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.preview_anim);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, anim, null);
			anim.start();
		}
	}

	/**
	 * Does nothing for a null view or one whose right drawable is not animated, so calling it
	 * twice is harmless; otherwise it swaps back to the static record icon.
	 */
	private void stopAnimation(TextView tv) {
		if (tv != null) {
			Drawable d = tv.getCompoundDrawables()[2];
			if (!(d instanceof AnimationDrawable)) {
				return;
			}
			
			AnimationDrawable anim = (AnimationDrawable) d;
			if (anim != null && anim.isRunning()) {
				anim.stop();
			}
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.preview_record_img), null);
		}
	}
	
	/**
	 * 更新任务列表界面
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateDayTask(String strDate) {
		// 任务列表
		int interactionId = 0;
		if (listLeActionItem == null) {
			listLeActionItem = new ArrayList<LeAudioActionItem>();
		} else {
			listLeActionItem.clear();
		}

		if (Tools.isNotEmpty(mMainPageResult)) {
			if (mMainPageResult.audio_interaction != null) {
				if (!mMainPageResult.audio_interaction.isEmpty()) {
					// Uses only the first plan whose date contains strDate; if none match, the
					// list stays empty and interactionId stays 0.
					for (LeAudioActionPlan mLeAudioActionPlan : mMainPageResult.audio_interaction) {
						if ((mLeAudioActionPlan != null) && (mLeAudioActionPlan.date.contains(strDate))) {
							listLeActionItem.addAll(mLeAudioActionPlan.actions);
							interactionId = mLeAudioActionPlan.interaction_id;
							break;
						}
					}
				}
			}
		}
		// Callers only invoke this after checking mMainPageResult is non-empty.
		mCurrentGrowth_info = mMainPageResult.current_growth_info;
		if (listLeActionItem == null) {
			listLeActionItem = new ArrayList<LeAudioActionItem>();
		}
		
		boolean isEdit = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strToday = sdf.format(Calendar.getInstance().getTime()); // 设置显示成时间字符串的形式
		// yyyy-MM-dd strings sort in date order, so compareTo works as a date test. Today gives
		// isEdit true; a past day is editable only when the app's growth period equals
		// growth_info.growth_period; a future day never is.
		if (strDate.compareTo(strToday) <= 0) {  // 日期小于等于今天
			if (strDate.compareTo(strToday) < 0) {
				int intCurrentMainGrowthPeriod = LeXiaoXiaoBanApp.getInstance().getGrowth_period();
				if (intCurrentMainGrowthPeriod == mMainPageResult.growth_info.growth_period) {
					isEdit = true;
				}
			} else {
				isEdit = true;
			}
		}

		// A new adapter is built on every refresh, so the preview and check listeners must be
		// attached again each time.
		mMyTaskAdapter = new MyTaskAdapter(QinziYouXiActivity.this, listLeActionItem, interactionId, isEdit);
		mMyTaskAdapter.setOnPreviewClickListener(new OnPreviewClickListener() {

			@Override
			public void onPreviewClick(TextView tv, int id, String url) {
				if (id != mSelectedId) {
					stopAnimation(mLastTv);
					startAnimation(tv);
					mIsPreviewing = true;
					previewMp3(url);

				} else {
					mIsPreviewing = !mIsPreviewing;
					if (mIsPreviewing) {
						startAnimation(tv);
						previewMp3(url);
					} else {
						stopAnimation(tv);
						releaseMp3Player();
					}
				}
				mLastTv = tv;
				mSelectedId = id;
				if (!mIsPreviewing) {
					stopAnimation(tv);
				}
			}

			@Override
			public void onStopPreview() {
				mIsPreviewing = false;
				if (mLastTv != null) {
					stopAnimation(mLastTv);
				}
				releaseMp3Player();
			}
		});
		mMyTaskAdapter.setOnCheckListener(this);
		task_views.setAdapter(mMyTaskAdapter);
		// Sets the list's height from its children after the adapter is set, since it sits inside
		// a scroll view.
		Tools.setListViewHeightBasedOnChildren(task_views);
		mMyTaskAdapter.notifyDataSetChanged();
	}

	/**
	 * onCheckDeviceVersion through onCheckClick are interface callbacks with empty bodies.
	 */
	@Override
	public void onCheckDeviceVersion(String version) {
	}

	@Override
	public void onUpgrade(int version) {
		
	}

	@Override
	public void finishSetAlarm() {
		
	}

	
	@Override
	public void onCheckClick() {
		
	}

	@Override
	public void onDataReceived(final String socketData) {

		QinziYouXiActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				JSONObject result;
				mHabitMusic = null;

				if (Tools.isNotEmpty(socketData)) {
					try {
						result = new JSONObject(socketData.toString());
						if (Tools.isNotEmpty(result) && !result.isNull("code") && (result.getString("code").contains("server"))) {
								String strConnect = result.getString("act");
								if (Tools.isNotEmpty(strConnect)) {
									if (strConnect.contains("Device_Login")) {
										LeConfig.isDeviceConnect = true;
									} else if (strConnect.contains("Device_Logout")) {
										LeConfig.isDeviceConnect = false;
									} else if (strConnect.contains("Device_APP_Connection_Switched")) {
									}
								}
							
						} else if (Tools.isNotEmpty(result) && !result.isNull("code") && (result.getString("code").contains("device"))) {
							String strConnect = result.getString("act");
							if (Tools.isNotEmpty(strConnect)) {
								if (strConnect.contains("Device_Login")) {
									LeConfig.isDeviceConnect = true;
								} else if (strConnect.contains("Device_Logout")) {
									LeConfig.isDeviceConnect = false;
								} else if (strConnect.contains("Device_APP_Connection_Switched")) {
								}
							}
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * Uses the same marker test as onCreate, so listeners are removed from the transport they were
	 * added to.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
		}
		else if (mImHelper != null) {
			mImHelper.removeDataReceivedListener(this);
			mImHelper.removeDeviceStateListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		}
	}

	@Override
	public void onIMLoginError(int errorCode, String error) {
		
	}

	@Override
	public void onIMLoginSuccess() {
		if (mImHelper == null) {
			return;
		}
		LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
		mImHelper.setOnDataReceivedListener(this);
		mImHelper.setDeviceStateListener(this);
		mImHelper.connect(baby.id);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
				JSONObject job = new JSONObject();
				try {
					job.put("code", "app");
					job.put("act", "connect");
					job.put("data", user.id);
					mImHelper.send(job.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

	@Override
	public void onIMSendError(int errorCode, String error) {
		
	}

	@Override
	public void onIMSendSuccess() {
		
	}

	/**
	 * 媒体播放
	 * 
	 * @param playState
	 */
	@Override
	public void onPlayMedia(final PlayState playState, MediaType mediaType, final JSONObject data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPlayState = playState;

				String mediaTypeJsonStr = "cartoon";
				if (data.has("type")) {
					mediaTypeJsonStr = data.optString("type");
				}

				if (playState.equals(PlayState.Playing)) {
					if (data.has("VideoId")) {
						mVideoId = data.optInt("VideoId");
					}

					if (Tools.isNotEmpty(mediaTypeJsonStr) && mediaTypeJsonStr.contains("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					} else {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
						}
					}
				} else if (playState.equals(PlayState.Pause)) {
					if (data.has("VideoId")) {
						mVideoId = data.optInt("VideoId");
					}

					if (Tools.isNotEmpty(mediaTypeJsonStr) && mediaTypeJsonStr.contains("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					} else {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
						}
					}
				} else {
					mVideoId = -1;
					if (Tools.isNotEmpty(mediaTypeJsonStr) && mediaTypeJsonStr.contains("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					}
				}
			}
		});
	}

	/**
	 * Device callbacks from here through onNetWorkDisconn have empty bodies.
	 */
	@Override
	public void onPlayNextFailed() {
		
	}

	@Override
	public void onPlayPrevFailed() {
		
	}

	@Override
	public void onPowerChanged(int newPower) {
		
	}

	@Override
	public void onReceivedVoiceMessage(String socketData) {
		
	}

	@Override
	public void onRemoteLogin() {
		
	}

	@Override
	public void onConnectionChanged(boolean connected) {

	}

	@Override
	public void onNetWorkDisconn() {
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIsPreviewing = false;
		if (mLastTv != null) {
			stopAnimation(mLastTv);
		}
		releaseMp3Player();
	}

}
