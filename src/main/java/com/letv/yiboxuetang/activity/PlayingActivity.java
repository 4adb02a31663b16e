/*
 * Plays one episode's audio on the phone with MediaPlayer while sending matching play, pause and
 * resume commands to a remote device. When LeConfig.marker is 2 the device is reached through
 * SocketThreadManager; otherwise it is reached through the app-wide ImHelper, which may first need
 * a login with a signature taken from preferences or fetched from the server. loadData fetches an
 * episode by id, builds the image list and text, then starts the device and the local player on
 * the same voice URL. The device reports back through onDataReceived: "playing" and "pause" are
 * mirrored on the local player, and "stop" steps from voice to story_voice to explain_voice and
 * then to the next item in the list passed by the intent. Background threads pass results to the
 * UI only through handler messages 5 (progress) and 6 (fetched text), and the fields mediaPlayer,
 * currentTime, id_position and mPlayStep are shared by these paths.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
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
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.ScrollViewWithListView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click handler, receiver of device data, IM login callback and device-state listener at
 * once; it registers itself with one channel in onCreate and unregisters in onDestroy.
 */
@SuppressLint({ "HandlerLeak", "Wakelock", "ClickableViewAccessibility" })
public class PlayingActivity extends BaseActivity implements View.OnClickListener,
	OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {
    // Its icon shows the state: xueban_play_stop while audio plays, xueban_play_start while paused
    // or stopped.
    @InjectView(click = true, id = R.id.play)
    private ImageButton play;
    @InjectView(id = R.id.seek)
    private SeekBar seekbar;
    @InjectView(id = R.id.usetime)
    private TextView usetime;
    @InjectView(id = R.id.endtime)
    private TextView endtime;
    @InjectView(click = true, id = R.id.replay)
    private ImageButton replay;
    @InjectView(click = true, id = R.id.nextbtn)
    private ImageButton nextbtn;
    @InjectView(click = true, id = R.id.prebtn)
    private ImageButton prebtn;
    @InjectView(id = R.id.tv_cont)
    private TextView tv_cont;
    @InjectView(id = R.id.scroll_vieww)
    private ScrollView scroll_vieww;
    @InjectView(id = R.id.list_image)
    private ScrollViewWithListView list_image;
    // Toggled by the replay button; when true the local player loops, and a device "stop" at the
    // end of the voice step replays the same item instead of moving to the next one.
    boolean replayon = false;
    // Acquired in onResume and released in onPause, so it is held only while the screen is in
    // front.
    private PowerManager.WakeLock mWakeLock;
    private boolean hasplayswitch;
    private MediaState mMediaState = MediaState.None;
    private boolean SwitchSoundToDevice = true;// 如果true则由设备播放，手机静音
						// 如果false则手机有声音

    private ListViewAdapter mListViewAdapter;
    // Playlist from the intent extra "listdata"; id_position indexes it for the prev and next
    // buttons and for auto-advance.
    private ArrayList<SubSubCategoryItem> listSubSubCategoryItem = null;
    private String titleflag;
    // Index into listSubSubCategoryItem; -1 when the intent has no "id_position".
    int id_position;
    private ArrayList<SubCategoryItemDetail> mSubCategoryItemDetail;
    // Image URLs shown through list_image; cleared and rebuilt on every loadData.
    private ArrayList<String>  imgList = new ArrayList<String>();
    // Text body fetched by getContent on a worker thread and shown on the UI thread by handler
    // message 6.
    private String strContent = ""; 
    
    private MediaPlayer mediaPlayer;
    // Playback position in milliseconds, saved on pause and in onResume, used to seek the local
    // player when the device reports "playing" and as the base of starttime in device commands;
    // set to 0 before each new track.
    private int currentTime = 0; 
    private AudioManager audioMgr = null;
	int defvol;
	// Last URL handed to the local player or to the device.
	String playingUrl = "";
	int ret=0;
	
	// Order of the three audio tracks of one item; mPlayStep records which one is playing so a
	// device "stop" can pick the next.
	private enum PlayStep {
		VOICE, STORY_VOICE, EXPLAIN_VOCIE
	}

	PlayStep mPlayStep = PlayStep.VOICE;

	private boolean isEnable;
	private boolean trafficWarning;

	@Override
	public void onDestroy() {
		// Releases the player, lifts the mute on the music stream so the phone is not left silent,
		// detaches this activity from the IM callback, tells the device to pause, then unregisters
		// from whichever channel onCreate used.
		super.onDestroy();
		
		if (this.mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		this.unmute();
		
		if(mImHelper != null) {
			mImHelper.mOnIMCallbackListener = null;
		}

		// Sent before the listeners are removed; it goes out on the same channel chosen by
		// LeConfig.marker.
		pauseDevicePlay();
		
		if(LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
		} else {
			if (mImHelper != null) {
				mImHelper.removeDataReceivedListener(PlayingActivity.this);
				mImHelper.removeDeviceStateListener(PlayingActivity.this);
			}
		}

	}
	
	private void playExplainVoice() {
	}
	
	private void playStoryVoice() {
	}

	// 预加载音频播放器
	private void prepare2play(final String pathVoice) {

		// Any previous player is stopped and released first, so only one MediaPlayer exists; an
		// UIUpdateThread tied to the old player ends once the field becomes null or the old player
		// throws IllegalStateException.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// Creating the player and setting the data source run off the UI thread; prepareAsync
		// returns at once, so onPostExecute may run before the player is prepared.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mediaPlayer = new MediaPlayer();
				if (mediaPlayer != null) {

					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}

					try {
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

						playingUrl = pathVoice;
						mediaPlayer.setDataSource(pathVoice);

						// Playback starts only once preparation finishes, and message 5 then sets
						// the seek bar maximum and end time from the real duration.
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									public void onPrepared(MediaPlayer mp) {
										if (mediaPlayer != null) {
											mediaPlayer.start();
										}
										handler.sendEmptyMessage(5);
									}
								});
						mediaPlayer.prepareAsync();

						// Returning false lets MediaPlayer go on to call the completion listener,
						// which does nothing here; track changes are driven by the device's "stop"
						// message, not by local completion.
						mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							public boolean onError(MediaPlayer mp, int what, int extra) {
								return false;
							}
						});
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread after the background setup, showing the playing icon
				// before onPrepared fires.
				play.setImageResource(R.drawable.xueban_play_stop);
				Log.e("gggggggggg", "34e3243222222222222");
				if (Tools.isNotEmpty(mediaPlayer)) {
					Log.e("gggggggggg", "34e32433333333333333========"+mediaPlayer.getDuration());
					// Seek bar and end time are in whole seconds; for example 95400 ms gives a
					// maximum of 95.
					seekbar.setMax(mediaPlayer.getDuration() / 1000);
					
					endtime.setText(DateUtils.getTime(mediaPlayer.getDuration() / 1000));
						
					// The new thread captures the player that exists now and keeps posting
					// progress while it plays.
					new Thread(new UIUpdateThread()).start();
				}
				
			}
		}.execute();
	}


	// Sends a "playsingle" command for the URL. The socket form puts code 202 and all fields at
	// top level; the IM form uses code "app" and nests url, op and starttime as a JSON string
	// under "data". With currentTime 12000, starttime is 48000 on the socket path and 12 on the IM
	// path.
	private void pushDevicePlayCmd(String playingUrl) {
		this.playingUrl = playingUrl;
		if(LeConfig.marker == 2) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 202);
				jsonObject.put("act", "playsingle");
				jsonObject.put("url", playingUrl);
				jsonObject.put("op", "");
				jsonObject.put("starttime", this.currentTime * 4);
					
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
					e.printStackTrace();
			}
		} else {
			
			JSONObject jsonObject = new JSONObject();
	        try {
	        	jsonObject.put("code", "app");
	        	jsonObject.put("act", "playsingle");

	        	JSONObject json = new JSONObject();
	        	json.put("url", playingUrl);
	        	json.put("op", "");
	        	json.put("starttime", this.currentTime / 1000);
	        	jsonObject.put("data", json.toString());
	        
	        	// Unlike pause and resume, this send checks only that the helper exists, not that
	        	// it is logged in.
	        	if(mImHelper != null)
	        		mImHelper.send(jsonObject.toString());
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/** 暂停硬件播放 */
	private void pauseDevicePlay() {
		
		// Sends "ctlvideo" with data "pause"; on the IM path nothing is sent unless the helper
		// exists and is logged in. Errors are printed, not thrown, so onDestroy and the click
		// handler carry on.
		if(LeConfig.marker == 2) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("code", 202);
				jsonObject.put("act", "ctlvideo");
				jsonObject.put("data", "pause");
					
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
					e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", "app");
					jsonObject.put("act", "ctlvideo");
					jsonObject.put("data", "pause");
	        
					mImHelper.send(jsonObject.toString());
	        
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 开始硬件播放 */
	private void resumeDevicePlay() {
		
		// Same as pauseDevicePlay but with data "resume", under the same channel and login rules.
		if(LeConfig.marker == 2) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("code", 202);
				jsonObject.put("act", "ctlvideo");
				jsonObject.put("data", "resume");
					
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
					e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", "app");
					jsonObject.put("act", "ctlvideo");
					jsonObject.put("data", "resume");
	        
					mImHelper.send(jsonObject.toString());
	        
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Sets the layout, wake lock and AudioManager, attaches to the device channel, then reads the
	// intent and loads the first episode.
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recording);
		this.mWakeLock = Tools.getWakeLock(this, "my Lock");
		
		audioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		defvol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Socket path: registers both listeners, then after one second asks the device for its
		// current state with "videostatu".
		if(LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 202);
						jsonObject.put("act", "videostatu");
						
						SocketThreadManager.getInstance().send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}, 1000L);
		} else {
			// bindService registers the listeners and asks for "machineinfo" only when the helper
			// is already logged in.
			this.bindService();
			
			// Already logged in: connects to the bound machine's id and sends "connect" with the
			// user id, the same steps onIMLoginSuccess takes after a later login.
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);

				LeXiaoXiaoBanApp instance = LeXiaoXiaoBanApp.getInstance();
				LeMachine baby = instance.getBaby();
				mImHelper.connect(baby.id);

				LeUser user = instance.getUser_2();

				// 连接上后需要做一次连接的操作
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", "app");
					jsonObject.put("act", "connect");
					jsonObject.put("data", user.id);
					mImHelper.send(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// Not logged in: a cached signature from the "usersig" preference is used if
				// present, otherwise one is fetched by getTlsUserSig; either way the result
				// arrives in onIMLoginSuccess or onIMLoginError.
				if (mImHelper != null) {
					String sigstr = LePreference.getInstance().getString("usersig");
					if (Tools.isNotEmpty(sigstr)) {
						mUserSigWrapper = JsonSerializer.getInstance().deserialize(sigstr, ImUserSig.class);
					}
					if (Tools.isNotEmpty(mUserSigWrapper)) {
						LeXiaoXiaoBanApp instance = LeXiaoXiaoBanApp.getInstance();
						LeUser user = instance.getUser_2();
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId,
								user.id, mUserSigWrapper.Sig);
						mImHelper.mOnIMCallbackListener = this;
						mImHelper.login();
					} else {
						this.getTlsUserSig();
					}
				}

			}
		}

		// With no "p_id" extra the default -1 skips loading, so nothing plays until prev or next
		// is pressed.
		int p_id = this.getIntent().getIntExtra("p_id", -1);
		this.hasplayswitch = this.getIntent().getBooleanExtra("hasplayswitch", false);

		// doInit must run before any load, because auto-advance and the buttons index the
		// playlist, and initHandler must replace the handler before loadData can trigger messages
		// 5 and 6.
		this.doInit();
		this.initLize();
		this.initHandler();
		if (p_id >= 0) {
			this.loadData(p_id);
		}

	}

	private void doInit() {
		// Reads the playlist, the start index and titleflag from the intent.
		this.listSubSubCategoryItem = (ArrayList<SubSubCategoryItem>) this.getIntent().getSerializableExtra("listdata");
		this.id_position = this.getIntent().getIntExtra("id_position", -1);
		this.titleflag= this.getIntent().getStringExtra("titleflag");
	}


	private void initHandler() {
		// Message 5 refreshes duration, elapsed time and progress from playtime in seconds;
		// playtime 65400 shows 65 seconds and sets progress 65. Message 6 puts strContent into
		// tv_cont.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);

				if (!Thread.currentThread().isInterrupted()) {

					switch (message.what) {
					case 5:
						Log.e("gggggggggg", DateUtils.getTime(playtime/1000)+"====");
						if (Tools.isNotEmpty(PlayingActivity.this.mediaPlayer)) {
						seekbar.setMax(PlayingActivity.this.mediaPlayer
								.getDuration() / 1000);
						
							endtime.setText(DateUtils.getTime(PlayingActivity.this.mediaPlayer
									.getDuration() / 1000));
						}
						
						usetime.setText(DateUtils.getTime(playtime/1000));
						seekbar.setProgress(playtime/1000);
						break;
					case 6:
						PlayingActivity.this.tv_cont
								.setText(PlayingActivity.this.strContent);
						break;
					}
				}
			}

		};
	}

	//进度条走动
	private void initLize() {
		// Stopping a drag only reads the progress; the bar position itself comes from playtime
		// through message 5.
		this.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekbar.getProgress();
			}
		});

	}
	private void loadData(final int pId) {
		 // GETs the episode list for pId in the background; onRecieveData then uses only the first
		 // element for title, images, text and audio.
		 new CustomAsyncTask(this, new IAsyncTask() {

		 @Override
		 public ResponseResult doInbackground(Activity activity) {
		 HashMap<String, Object> params = new HashMap<String, Object>();
		 params.put("p_id", pId);
		
		 ResponseResult responseResult = HttpUtils.startRequest(
		 HttpUtils.HOST_API + "/api/2.0/catalog/xueban/episode",
		 params, "GET");
		 return responseResult;
		 }
			@Override
			public void onRecieveData(Activity activity,
					ResponseResult responseResult) {
		 
		 // If deserialisation throws, the field is set to null, so the check below skips the
		 // whole update.
		 if (PlayingActivity.this.mSubCategoryItemDetail != null) {
		 PlayingActivity.this.mSubCategoryItemDetail.clear();
		 }
					try {
						PlayingActivity.this.mSubCategoryItemDetail = (ArrayList<SubCategoryItemDetail>) JsonSerializer
								.getInstance().deserialize(responseResult.data, ArrayList.class,
										SubCategoryItemDetail.class);
					} catch (Exception e) {
						PlayingActivity.this.mSubCategoryItemDetail = null;
					}
					if (PlayingActivity.this.mSubCategoryItemDetail != null
							&& !PlayingActivity.this.mSubCategoryItemDetail.isEmpty()) {
						// A name containing "http" gives an empty title instead of showing the raw
						// string.
						if (PlayingActivity.this.mSubCategoryItemDetail.get(0).name.contains("http")) {
							PlayingActivity.this.setTitle("");
						} else {
							PlayingActivity.this
									.setTitle(PlayingActivity.this.mSubCategoryItemDetail.get(0).name);
						}
						int x = 0;
						PlayingActivity.this.imgList.clear();
						final String imgStr = PlayingActivity.this.mSubCategoryItemDetail.get(0).img;
						// img may hold several entries split on '|'.
						final String[] imgParts = imgStr != null ? imgStr.split("\\|") : null;

						// imgCount: an img containing ".txt" is a text file fetched in a worker
						// thread and gives no images; one containing "http" counts its '|' parts;
						// any other value is parsed as the number of images.
						int imgCount;
						if (Tools.isNotEmpty(imgStr)) {
							if (imgStr.contains(".txt")) {
								strContent = "";
								// 文字内容从网络读取
								new Thread() {
									public void run() {
										try {
											PlayingActivity.this.getContent(imgStr);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
								imgCount = 0;
							} else if (imgStr.contains("http")) {
								imgCount = imgParts != null ? imgParts.length : 1;
							} else {
								imgCount = Integer.parseInt(PlayingActivity.this.mSubCategoryItemDetail.get(0).img);
							}
						} else {
							imgCount = 0;
						}
						
						if (imgCount > 0) {
							// Several parts: only the parts containing "http" become images.
							if(imgParts.length>1){
								for(int i = 0;i<imgParts.length;i++){
									if(imgParts[i].contains("http")){
										PlayingActivity.this.imgList.add(imgParts[i]);
									}
									
								}
							}
							else if(imgStr.contains("http")){
								PlayingActivity.this.imgList.add(imgStr);

							}
							else{
							// 图片与音频同目录，命名为 a1.jpg、a2.jpg ...
							x = PlayingActivity.this.mSubCategoryItemDetail.get(0).voice.lastIndexOf("/");
							
							for (int i = 1; i <= imgCount; i++) {
								x = PlayingActivity.this.mSubCategoryItemDetail.get(0).voice.lastIndexOf("/");
								PlayingActivity.this.imgList.add(PlayingActivity.this.mSubCategoryItemDetail
										.get(0).voice.substring(0, x + 1)
										+ "a" + i + ".jpg");
							 }
							}
						}else{
							// Hidden when there is no image count; shown again below once any
							// image was added.
							PlayingActivity.this.list_image.setVisibility(View.GONE);	
						}
						if (!PlayingActivity.this.imgList.isEmpty()) {
							PlayingActivity.this.list_image.setVisibility(View.VISIBLE);
							// The adapter is created once and later refilled with setData, so
							// list_image keeps one adapter.
							if (mListViewAdapter == null) {
								mListViewAdapter = new ListViewAdapter(PlayingActivity.this,
										PlayingActivity.this.imgList);
								PlayingActivity.this.list_image.setAdapter(mListViewAdapter);
								mListViewAdapter.notifyDataSetChanged();
							} else {
								mListViewAdapter.setData(PlayingActivity.this.imgList);
								mListViewAdapter.notifyDataSetChanged();
							}

						}
						// Story name and explanation are shown only when story_name is non-empty;
						// a text file fetched above later replaces this through message 6.
						if (Tools.isNotEmpty(PlayingActivity.this.mSubCategoryItemDetail
								.get(0).story_name)) {
							PlayingActivity.this.tv_cont
									.setText(PlayingActivity.this.mSubCategoryItemDetail
											.get(0).story_name
											+ "\n"
											+ PlayingActivity.this.mSubCategoryItemDetail
													.get(0).explain);
						}
						
						// Audio starts unless img is non-empty and contains both "http" and
						// "/know/"; for such items nothing is sent to the device or the local
						// player.
						if (!Tools.isNotEmpty(imgStr) || !imgStr.contains("http")
									|| !imgStr.contains("/know/")) {
								// SwitchSoundToDevice is never changed from true in this class, so
								// the device gets the voice URL from position 0 and the phone is
								// muted; the local player still runs to drive progress and state.
								if (SwitchSoundToDevice) {
									PlayingActivity.this.currentTime = 0;
									pushDevicePlayCmd(PlayingActivity.this.mSubCategoryItemDetail
											.get(0).voice);
									PlayingActivity.this.mute();
								}else {
									PlayingActivity.this.unmute();
								}

								prepare2play(PlayingActivity.this.mSubCategoryItemDetail
										.get(0).voice);

						}
							
								
					}
					
				}

			}).execute();
	}

	// Blocking fetch on the worker thread started by loadData. The body is read as UTF-8 one char
	// at a time, only on HTTP 200; any other status leaves strContent empty. Connect and read time
	// out after 3 and 5 seconds, and exceptions go to the calling thread, which prints them.
	public String getContent(String path) throws Exception {  
        URL url = new URL(path);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        //设置超时间为3秒  
        conn.setConnectTimeout(3*1000);  
        conn.setReadTimeout(5*1000);  
    	StringBuilder sentence=new StringBuilder();
        try {
        // 判断请求Url是否成功  
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
        	InputStreamReader in = new InputStreamReader(conn.getInputStream(),"utf-8");     
        	try {
        	int tmp;
        	while((tmp=in.read())!=-1){
        		sentence.append((char)tmp);
        	} 
        	} finally {
        	in.close();
        	}
        }
        } finally {
    	conn.disconnect();
        }
    	    	
    	this.strContent = sentence.toString();
    	// The UI thread shows the text when it handles message 6, since this method runs off the
    	// UI thread.
    	handler.sendEmptyMessage(6);
        return sentence.toString();

     
	}

	// 点击按钮区
	@Override
	public void onClick(View v) {
		// Prev and next wrap around the playlist, play toggles local and device playback, and
		// replay toggles looping.
		switch (v.getId()) {

		// 上一个节目
		case R.id.prebtn:
			// Prev wraps to the last item: with 5 items, position 0 becomes 4; an empty list keeps
			// 0 and the guard below skips loading.
			this.id_position--;
			if (this.id_position < 0) {
				this.id_position = this.listSubSubCategoryItem.size() - 1;
				if (this.id_position < 0) {
					this.id_position = 0;
				}
			}
			if (this.id_position < this.listSubSubCategoryItem.size())
				loadData(this.listSubSubCategoryItem.get(this.id_position).id);
			break;
		case R.id.nextbtn:
			// Next wraps only once the index exceeds the size: with 5 items, 4 becomes 5 and loads
			// nothing, and the following press gives 6, then 0, and loads the first item.
			this.id_position++;
			if (this.id_position > this.listSubSubCategoryItem.size()) {
				this.id_position = 0;
			}
			if (this.id_position < this.listSubSubCategoryItem.size())
				loadData(this.listSubSubCategoryItem.get(this.id_position).id);
			break;
		// play pause
		case R.id.play:
			// Pause saves the position and sends pause to the device. The resume branch does not
			// start the local player; onDataReceived restarts it when the device reports
			// "playing".
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					this.currentTime = mediaPlayer.getCurrentPosition();
					isClickPause = true;
					play.setImageResource(R.drawable.xueban_play_start);
					
					if (SwitchSoundToDevice) {
						pauseDevicePlay();
						mute();
					} else
						this.unmute();

				} else {
					isClickPause = false;
					play.setImageResource(R.drawable.xueban_play_stop);

					if (SwitchSoundToDevice) {
						resumeDevicePlay();
						mute();
					} else
						this.unmute();
				}
			}
			break;
		case R.id.replay:
			 // Looping applies to the current player only; prepare2play creates a fresh player
			 // without looping.
			 replayon=!replayon;
			 if(replayon){
				 if (mediaPlayer != null)
					 mediaPlayer.setLooping(true);
				 replay.setImageResource(R.drawable.xueban_play_replay_off);
			 }else{
				 if (mediaPlayer != null)
					 mediaPlayer.setLooping(false);
				 replay.setImageResource(R.drawable.xueban_play_replay_on);
			 }
			 break;
		}

	}

	// Position in milliseconds written by UIUpdateThread and read by message 5 on the UI thread.
	int playtime;

	// While the player is playing, this reads the position every 500 ms and posts message 5.
	// IllegalStateException means the player was released, so the field is cleared if it still
	// holds that player, and the loop ends.
	private class UIUpdateThread implements Runnable {
		/**
		 * Poll interval in milliseconds.
		 */
		long time = 500L;
		/**
		 * Holds the player in use when this thread was created, so a thread left from an older
		 * player never clears a newer one.
		 */
		private final MediaPlayer player = mediaPlayer;

		@Override
		public void run() {
			while (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						playtime=mediaPlayer.getCurrentPosition();
						Log.e("gggggggggg", playtime+"====@@@@@@");
						handler.sendEmptyMessage(5);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					if (mediaPlayer == player) {
						mediaPlayer = null;
					}
					break;
				}
			}

		}
	}

	// Gets the AudioManager lazily if onCreate has not set it, then lifts the mute on the music
	// stream used by the local player.
	public void unmute() {
		if (audioMgr == null)
			audioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	// Mutes the music stream the local player uses, so the phone stays silent while the device
	// plays the sound.
	private void mute() {
		if (audioMgr == null)
			audioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}
	
	// App-wide helper from LeXiaoXiaoBanApp; stays null on the socket path and when the app has
	// none.
	private ImHelper mImHelper;
	// Login signature, from the "usersig" preference or from getTlsUserSig.
	private ImUserSig mUserSigWrapper;
	/***********************************IM***********************************/
	
	private void bindService() {

		// Registers this activity and asks for "machineinfo" only when the helper is already
		// logged in.
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		if(mImHelper != null && mImHelper.isLogin()) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", "app");
				jsonObject.put("act", "machineinfo");
				mImHelper.send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getTlsUserSig() {

		// POSTs the user id to the TLS login API. On success the signature initialises the helper,
		// the raw response is cached as "usersig" for the next onCreate, and login starts; on
		// failure the server message is shown in a toast.
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {

				// 获取userId
				HashMap<String, Object> params = new HashMap<String, Object>();
				LeXiaoXiaoBanApp instance = LeXiaoXiaoBanApp.getInstance();
				LeUser user = instance.getUser_2();
				// Falls back to the stored user when the app holds none.
				if (user == null) {
					user = Tools.restoreLeUser();
				}
				params.put("user", user.id);
				params.put("key", "YOUR_TLS_LOGIN_KEY");
				ResponseResult responseResult = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login",
						params, "POST");
				return responseResult;
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult responseResult) {
				if (responseResult.isSuccess()) {
					mUserSigWrapper = JsonSerializer.getInstance().deserialize(responseResult.data, ImUserSig.class);

					if (mUserSigWrapper != null) {
						LeXiaoXiaoBanApp instance = LeXiaoXiaoBanApp.getInstance();
						LeUser user = instance.getUser_2();
						if (user == null) {
							user = Tools.restoreLeUser();
						}

						// mImHelper is non-null here because this method is only called from the
						// onCreate branch that checked it.
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType,
								mUserSigWrapper.SdkAppId, user.id, mUserSigWrapper.Sig);
						LePreference.getInstance().save("usersig", responseResult.data);

						mImHelper.mOnIMCallbackListener = PlayingActivity.this;
						mImHelper.login();
					}

				} else {
					if (Tools.isNotNullStr(responseResult.data)) {
						Toast.makeText(PlayingActivity.this, responseResult.data, Toast.LENGTH_SHORT).show();
					}
				}

			}
		}).execute();
	}

	@Override
	public void onDataReceived(final String data) {
		// Channel callbacks may arrive off the UI thread, so all player and view work is posted to
		// it. Only "playsingle" messages carrying "PlayState" are handled, and contains matches
		// substrings.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Tools.isNotEmpty(data)) {
					try {
						JSONObject recv_json = new JSONObject(data.toString());
						if (Tools.isNotEmpty(recv_json)) {
							if (recv_json.has("act")
									&& recv_json.getString("act")
											.contains("playsingle")) {
								
								if (recv_json.has("PlayState")) {
									final String playStateStr = recv_json
											.getString("PlayState");

									if (Tools.isNotEmpty(playStateStr)) {
																				
										// "playing": resumes the local player from the saved
										// currentTime so both sides line up.
										if (playStateStr.contains("playing")) {
											if (mediaPlayer != null
													&& !mediaPlayer.isPlaying()) {
												mediaPlayer
														.seekTo(currentTime);
												mediaPlayer.start();
												isClickPause = false;
											}

											if (play != null) {
												play.setImageResource(R.drawable.xueban_play_stop);
											}

										} else if (playStateStr.contains("pause")) {

											if (mediaPlayer != null
													&& mediaPlayer.isPlaying()) {
												mediaPlayer.pause();
												currentTime = mediaPlayer
														.getCurrentPosition();
											}

											if (play != null) {
												play.setImageResource(R.drawable.xueban_play_start);
											}
										} else if (playStateStr
												.contains("stop")) {

											// "stop" is ignored when no local player exists;
											// otherwise elapsed time is reset and the next track
											// chosen.
											if (mediaPlayer != null) {

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														if (usetime != null) {
															usetime.setText("00:00");
														}
													}
												});

												play.setImageResource(R.drawable.xueban_play_start);
												// 依次播放 voice、story_voice、explain_voice
												if (mPlayStep == PlayStep.VOICE) {
													if (mSubCategoryItemDetail != null
															&& Tools.isNotEmpty(mSubCategoryItemDetail.get(0).story_voice)) {
														currentTime = 0;
														pushDevicePlayCmd(mSubCategoryItemDetail.get(0).story_voice);
														prepare2play(mSubCategoryItemDetail
																.get(0).story_voice);

														mPlayStep = PlayStep.STORY_VOICE;
													}
													else if (mSubCategoryItemDetail != null
															&& Tools.isNotEmpty(mSubCategoryItemDetail.get(0).explain_voice)) {
														currentTime = 0;
														pushDevicePlayCmd(mSubCategoryItemDetail.get(0).explain_voice);
														prepare2play(mSubCategoryItemDetail
																.get(0).explain_voice);

														mPlayStep = PlayStep.EXPLAIN_VOCIE;
													} else {
														// End of item: the step returns to VOICE; with
														// replay on the voice is sent to the device again
														// (or the item reloaded if no detail exists),
														// otherwise the next item loads with the same wrap
														// as the next button.
														mPlayStep = PlayStep.VOICE;

														if (replayon) {

															if (mSubCategoryItemDetail != null) {
																pushDevicePlayCmd(mSubCategoryItemDetail.get(0).voice);
															} else {
																loadData(PlayingActivity.this.listSubSubCategoryItem
																		.get(PlayingActivity.this.id_position).id);
															}

														} else {
															id_position++;

															if (id_position > listSubSubCategoryItem.size()) {
																id_position = 0;
															}
															if (id_position < listSubSubCategoryItem.size())
																loadData(PlayingActivity.this.listSubSubCategoryItem
																		.get(PlayingActivity.this.id_position).id);
														}
													}
												} else if (mPlayStep == PlayStep.STORY_VOICE) {
													if (mSubCategoryItemDetail != null
															&& Tools.isNotEmpty(mSubCategoryItemDetail.get(0).explain_voice)) {
														currentTime = 0;
														pushDevicePlayCmd(mSubCategoryItemDetail.get(0).explain_voice);
														prepare2play(mSubCategoryItemDetail
																.get(0).explain_voice);

														mPlayStep = PlayStep.EXPLAIN_VOCIE;
													} else {
														mPlayStep = PlayStep.VOICE;
														if (!replayon) {
															PlayingActivity.this.id_position++;

															if (PlayingActivity.this.id_position > PlayingActivity.this.listSubSubCategoryItem
																	.size()) {
																PlayingActivity.this.id_position = 0;
															}
															if (PlayingActivity.this.id_position < PlayingActivity.this.listSubSubCategoryItem
																	.size()) {
																loadData(PlayingActivity.this.listSubSubCategoryItem
																		.get(PlayingActivity.this.id_position).id);
															}
														}
													}
												} else if (mPlayStep == PlayStep.EXPLAIN_VOCIE) {
													mPlayStep = PlayStep.VOICE;

													if (!replayon) {
														PlayingActivity.this.id_position++;

														if (PlayingActivity.this.id_position > PlayingActivity.this.listSubSubCategoryItem
																.size()) {
															PlayingActivity.this.id_position = 0;
														}
														if (PlayingActivity.this.id_position < PlayingActivity.this.listSubSubCategoryItem
																.size()) {
															loadData(PlayingActivity.this.listSubSubCategoryItem
																	.get(PlayingActivity.this.id_position).id);
														}
													}
												}
											}
										}// end stop
									}//endl playState not empty
								}// end playstate

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	
	}

	// The device-state callbacks from here to onReceivedVoiceMessage are empty, so these events
	// have no effect on this screen.
	@Override
	public void onNetWorkDisconn() {
	}

	@Override
	public void onPlayPrevFailed() {
	}

	@Override
	public void onPlayNextFailed() {
	}

	@Override
	public void onPlayMedia(PlayState state, MediaType type,
			JSONObject mediaObject) {
	}

	@Override
	public void onUpgrade(int version) {
	}

	@Override
	public void onCheckDeviceVersion(String version) {
	}

	@Override
	public void onPowerChanged(int powerNumber) {
	}

	@Override
	public void onRemoteLogin() {
	}

	@Override
	public void onReceivedVoiceMessage(String url) {
	}
	
	

	@Override
	public void onPause() {
		// Releases the wake lock taken in onResume.
		super.onPause();
		if (this.mWakeLock != null)
			this.mWakeLock.release();
	}
	
	boolean isClickPause = false;
	@Override
	public void onResume() {
		// Retakes the wake lock, mutes the phone again and records the current position.
		super.onResume();
		if (this.mWakeLock != null)
			this.mWakeLock.acquire();
		
		mute();
		if(mediaPlayer != null) {
			this.currentTime = mediaPlayer.getCurrentPosition();
		}

	}
	
	@Override
	public void onConnectionChanged(boolean isConnection) {
	}
	
	@Override
	public void onIMLoginSuccess() {
		// After a login started in onCreate or getTlsUserSig, registers this activity, connects to
		// the bound machine and sends "connect" with the user id.
		LeXiaoXiaoBanApp instance = LeXiaoXiaoBanApp.getInstance();
		LeMachine baby = instance.getBaby();
		mImHelper.setOnDataReceivedListener(this);
		mImHelper.setDeviceStateListener(this);
		
		mImHelper.connect(baby.id);

		LeUser user = instance.getUser_2();

		// 连接上后需要做一次连接的操作
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", "app");
			jsonObject.put("act", "connect");
			jsonObject.put("data", user.id);
			mImHelper.send(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIMLoginError(int errorcode, String errormsg) {
		// 登录失败，重新登录
		if(mImHelper == null) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
		if(mImHelper != null) {
			mImHelper.login();
		}
	}

	@Override
	public void onIMSendSuccess() {
	}

	@Override
	public void onIMSendError(int errorcode, String errormsg) {
		// Only restores the helper reference; the failed message is not sent again.
		if(mImHelper == null) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed on key down and key up, so the system volume cannot be changed
		// from this screen; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode,  KeyEvent event)
	{
		// Consumed here as well as in onKeyDown, so neither half of a volume key press reaches the
		// system.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
