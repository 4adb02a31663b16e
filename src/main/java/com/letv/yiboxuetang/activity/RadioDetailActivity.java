/*
 * Shows one album's detail page and sends play, pause and continue commands for it to a remote
 * device over HTTP. onCreate reads the album id from the launching intent, registers a receiver
 * for playback-state broadcasts, and then fetches the album. The response is deserialized and
 * copied into fields, which fill the cover, description, play count and author views. The
 * play/pause button and the receiver share the isPlayInit and isPlay flags and the button
 * background, so the first play sends "radio" and later plays send "continue".
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CartoonVo;
import com.letv.yiboxuetang.model.HotSearchKey;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.MusicPlayView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;

/**
 * @说明：电台详情
 */
@SuppressLint("HandlerLeak")
public class RadioDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.layout_media_play_view)
	private MusicPlayView mPlayView;

	@InjectView(click = true, id = R.id.btn_play_pause)
	private Button mPlayPause;
	@InjectView(click = true, id = R.id.btn_next)
	private Button mNext;
	@InjectView(click = true, id = R.id.btn_previous)
	private Button mPrevious;
	@InjectView(id = R.id.tv_radio_abs)
	private TextView tv_radio_abs;
	@InjectView(id = R.id.tv_playcount)
	private TextView tv_playcount;
	@InjectView(id = R.id.tv_author)
	private TextView tv_author;
	private ImageView imageCover;
	private int mResource;
	private int sumcount;
	private String imageUrl, content, author, type;
	/**
	 * Album id taken from the server response and sent as the device command id; it stays 0 until
	 * updateDetail runs.
	 */
	private int playid;
	private int sumhit, album_id, sumzan;
	/**
	 * Set by the first play click or by the first Playing broadcast; after that, a play click
	 * sends "continue" instead of "radio".
	 */
	private boolean isPlayInit = false;
	private boolean isPlay = false;
	private BroadcastReceiver mReceiver = null;

	private LeUser leUser;
	private CartoonVo detailVo = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play_pause:
			// Branches on the play view's own state rather than isPlay, so a broadcast that paused
			// the view turns the next click into a play.
			if (mPlayView.isPlay()) {
				mPlayView.pause();
				mPlayPause.setBackgroundResource(R.drawable.playimgs);
				playRadio(playid, "pause");
				Log.i("radio", "clickpause");
			} else {
				mPlayView.play();
				mPlayPause.setBackgroundResource(R.drawable.pauseimgs);
				Log.i("radio", "clickplay");
				if (!isPlayInit) {
					playRadio(playid, "radio");
					isPlayInit = true;
				} else {
					playRadio(playid, "continue");
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radiodetail_layout);
		initData();
		requestData();
	}

	private void initData() {
		leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		Intent intent = getIntent();
		// A real "id" extra wins because -1 marks it as absent; without it the HotSearchKey is
		// used, and with neither, album_id keeps 0 and the request goes to album/0.
		if (intent.getIntExtra("id", -1) != -1) {
			album_id = intent.getIntExtra("id", -1);
		} else {
			if (intent.getSerializableExtra("searchkey") != null) {
				HotSearchKey key = (HotSearchKey) intent
						.getSerializableExtra("searchkey");
				album_id = key.id;
			}
		}

		// counts how often the detail page was opened, capped at 5
		int count = LePreference.getInstance().getInt("openradiodetailcount", 0);
		if (count < 5) {
			LePreference.getInstance().save("openradiodetailcount", (count + 1));
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("radio.state.changed.event");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("radio.state.changed.event")) {
					int state = intent.getIntExtra("PlayState", -1);
					PlayState[] states = PlayState.values();
					// The extra is a PlayState ordinal, so a missing value (-1) or an index at or
					// past the enum's length is ignored instead of throwing.
					if (state < 0 || state >= states.length) {
						return;
					}
					PlayState playState = states[state];
					// Pause and Stop both count as not playing; any other state leaves the view
					// and the flags untouched.
					if (playState.equals(PlayState.Pause) || playState.equals(PlayState.Stop)) {
						isPlay = false;
						mPlayView.pause();
						mPlayPause.setBackgroundResource(R.drawable.rank_play);
					} else if (playState.equals(PlayState.Playing)) {
						isPlay = true;
						mPlayView.play();
						mPlayPause.setBackgroundResource(R.drawable.rank_pause);
						if(!isPlayInit){
							isPlayInit = true;
						}
					}
				}
			}
		};
		// Paired with the unregister in onDestroy; the receiver lives as long as the activity.
		this.registerReceiver(mReceiver, filter);
	}

	private void initView() {
		imageCover = (ImageView) mPlayView.findViewById(R.id.avatar);
		// imageUrl and the other fields are set by updateDetail just before this runs, so calling
		// it earlier would show empty values.
		ImageLoader.getInstance().displayImage(imageUrl, imageCover, LeXiaoXiaoBanApp.getInstance().getDisplayImageOptions());
		tv_radio_abs.setText(content);
		tv_playcount.setText(sumhit + "");
		tv_author.setText(author + "");
	}

	private void playRadio(final int sid, final String status) {
		new CustomAsyncTask(RadioDetailActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity ctx) {
				// Restores the user lazily, because the command needs its sno.
				if (mGlobalLeUser == null) {
					mGlobalLeUser = Tools
							.restoreLeUser();
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sno", mGlobalLeUser.sno);
				params.put("act", "play");
				params.put("op", status);
				// The "mode" parameter is sent for every marker value except 2.
				if (LeConfig.marker != 2) {
					params.put("mode", "im");
				}
				// Passing -1 leaves "id" out of the request.
				if (sid != -1)
					params.put("id", String.valueOf(sid));
				params.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", params, "GET");
			}

			@Override
			public void onRecieveData(Activity ctx, ResponseResult result) {
				// On success only the "radio" op shows a toast, and isPlay follows the op; a
				// failure marks the device as disconnected whatever op was sent.
				if (result.isSuccess()) {
					if ("radio".equals(status)) {
						toastShow("已推送到设备播放");
					}

					if ("radio".equals(status) || "continue".equals(status)) {
						isPlay = true;
					} else if ("pause".equals(status)) {
						isPlay = false;
					}
				} else {
					LeConfig.isDeviceConnect = false;
					toastShow("设备不在线");
				}
			}
		}).execute();
	}

	/**
	 * Same device endpoint as playRadio, but tagged with type "cartoon" and the ptype from
	 * LeConfig.PlayMode; it shows a toast for every outcome, using the response data when the op
	 * is not recognised.
	 */
	private void playvideo(final int sid, final String status) {
		new CustomAsyncTask(RadioDetailActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity ctx) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sno", mGlobalLeUser.sno);
				params.put("key", "YOUR_API_KEY");
				params.put("act", "play");
				params.put("op", status);
				params.put("type", "cartoon");
				if (LeConfig.marker != 2) {
					params.put("mode", "im");
				}
				if (sid != -1)
					params.put("id", String.valueOf(sid));
				params.put("ptype", String.valueOf(LeConfig.PlayMode));
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", params, "GET");
			}

			@Override
			public void onRecieveData(Activity ctx, ResponseResult result) {
				if (result.isSuccess()) {
					if ("cartoon".equals(status) || "continue".equals(status)) {
						isPlay = true;
						toastShow("已推送到设备播放");
					} else if ("pause".equals(status)) {
						toastShow("暂停播放");
						isPlay = false;
					} else {
						toastShow(result.data);
					}
				} else {
					toastShow(result.data);
				}
			}
		}).execute();
	}

	private void requestData() {
		// The loading dialog is dismissed first thing in the callback, so it closes on both
		// success and failure.
		showloading("加载中..");
		new CustomAsyncTask(RadioDetailActivity.this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity ctx) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Uses the user captured in initData, not mGlobalLeUser as the device commands do.
				params.put("sno", leUser.sno);
				params.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.HOST_API
						+ "/api/2.0/catalog/album/" + album_id, params, "GET");
			}

			@Override
			public void onRecieveData(Activity ctx, ResponseResult result) {
				dismissLoading();
				if (result.isSuccess()) {
					// An empty body on success leaves the views unfilled and shows no message.
					if (Tools.isNotNullStr(result.data)) {
						detailVo = JsonSerializer.getInstance().deserialize(
								result.data, CartoonVo.class);
						updateDetail();
					}
				} else {
					if (Tools.isNotNullStr(result.data)) {
						toastShow(result.data.toString());
					}
				}
			}
		}).execute();
	}

	/**
	 * Copies the parsed album into fields before initView reads them; detailVo must be non-null
	 * here, which requestData ensures by calling this only after deserializing.
	 */
	private void updateDetail() {
		setTitle(detailVo.name);
		imageUrl = detailVo.cover;
		playid = detailVo.id;
		sumcount = detailVo.total_comment;
		sumhit = detailVo.followers;
		content = detailVo.description;
		author = detailVo.author;
		type = detailVo.catalog;
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering keeps a second onDestroy pass from unregistering
		// twice.
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
