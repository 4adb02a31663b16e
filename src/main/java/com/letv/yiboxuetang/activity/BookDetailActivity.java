/*
 * Shows a book's pages as horizontally scrolled screens, each with its page image and one tappable
 * button per hotspot, and has a remote device play the hotspot audio. onCreate picks the transport
 * (SocketThreadManager when LeConfig.marker is 2, otherwise the IM helper through bindService),
 * reads the selected item from the intent and calls loadChengyu, whose HTTP result feeds updateUI.
 * Tapping a hotspot shows its text in a popup under the button and pushes its voice URL,
 * alternating English and Chinese on each tap. When subjid is not 1 the activity reads on its own:
 * playTextVoice pushes the current page's Chinese clips one at a time, and each "playsingle stop"
 * report in onDataReceived triggers the next. After the last clip autoScrollRunnable turns the
 * page, and the screen-change listener resets the shared cursor (mCurIndex, index) and starts
 * reading again.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.PageControlView;
import com.letv.yiboxuetang.adapter.ScrollLayout;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.BookDetail;
import com.letv.yiboxuetang.model.ClassItem;
import com.letv.yiboxuetang.model.HotItem;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.MuLuItem;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书本详情：分页展示书页图片及可点读的热点
 */
public class BookDetailActivity extends BaseActivity implements View.OnClickListener, ImHelper.OnIMCallbackListener, OnDataReceivedListener,
		DeviceStateListener {

	/**
	 * Page indicator, bound to mScrollLayout only after updateUI has added every page.
	 */
	private PageControlView pageControl;
	/**
	 * The one hotspot tip currently open; showPopupWindow closes any previous one first, so tips
	 * never stack.
	 */
	PopupWindow popupWindow;
	
	/**
	 * Installs the screen-change listener that restarts reading for each new page.
	 */
	private DataLoading dataLoad;

	public int n = 0;

	private ScrollLayout mScrollLayout;
	/**
	 * One BookDetail per screen; updateUI adds pages in list order, so list index i is screen i of
	 * mScrollLayout.
	 */
	private ArrayList<BookDetail> mBookDetailList = new ArrayList<BookDetail>();

	private Context mContext;
	private MediaPlayer mediaPlayer;
	private ImHelper mImHelper;
	/**
	 * Toggled by the top-right button; true means a pause was sent and the button now offers to
	 * continue.
	 */
	private boolean isDevicePause;

	private MuLuItem mMuLuItem;
	private ClassItem mClassItem;
	/**
	 * Read from the intent with default 0; only 1 selects tap-only English mode, any other value
	 * selects Chinese auto-read mode.
	 */
	private int subjid = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testmode_layout);
		// Marker 2 routes device messages through the socket manager; any other value routes them
		// through the IM helper set up in bindService.
		if(LeConfig.marker == 2){
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
		}else{
			bindService();
		}
		
		mContext = this;
		dataLoad = new DataLoading();
		mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
		
		mMuLuItem = (MuLuItem) getIntent().getSerializableExtra("muluItem");
		mClassItem = (ClassItem) getIntent().getSerializableExtra("ClassItem");
		subjid = getIntent().getIntExtra("subjid", 0);
		if (subjid == 1) {
			isEnglish = true;
		} else {
			// Only auto-read mode gets the pause toggle; each tap flips isDevicePause, sends pause
			// or resume, and relabels the button with the action the next tap will take.
			mTvUpright.setVisibility(View.VISIBLE);
			mTvUpright.setText("暂停");
			mTvUpright.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isDevicePause = !isDevicePause;
					if(isDevicePause){
						pauseDevicePlay();
						mTvUpright.setText("继续");
					}else{
						resumeDevicePlay();
						mTvUpright.setText("暂停");
					}
				}
			});
			isEnglish = false;
		}

		// mMuLuItem wins when both are present; its first class supplies the title here and the id
		// in loadChengyu. If neither is present, nothing is loaded.
		if (mMuLuItem != null) {
			setTitle(mMuLuItem.classes.get(0).title);
			loadChengyu();
		} else if (mClassItem != null) {
			setTitle(mClassItem.title);
			loadChengyu();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending callbacks keeps a queued autoScrollRunnable from turning the page after
		// destruction; the screen-change listener checks for the nulled handler.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		// Unregisters from both transports so the socket manager singleton and the IM helper stop
		// calling this destroyed activity.
		SocketThreadManager.getInstance().removeDataReceivedListener(this);
		SocketThreadManager.getInstance().removeDeviceStateListener(this);
		if (mImHelper != null) {
			mImHelper.mOnIMCallbackListener = null;
			mImHelper.removeDataReceivedListener(this);
			mImHelper.removeDeviceStateListener(this);
		}
		releseMediaPlayer();
	}

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("position=" + position);
		}
	};

	/**
	 * Text view of the most recently inflated tip.
	 */
	TextView tip = null;

	/**
	 * 在热点下方弹出文字提示
	 * 
	 * @param v 热点按钮
	 * @param w 弹窗宽度
	 * @param content 提示文字
	 */
	private void showPopupWindow(View v, int w, final String content) {
		dismissPopup();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.booktip, null);
		tip = (TextView) layout.findViewById(R.id.tv_question);
		tip.setText(content);
		// w is the hotspot's scaled width taken from tag_first, so the tip matches the button's
		// width; its height wraps the text.
		popupWindow = new PopupWindow(layout, w, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setWidth(w);
		if(tip!=null){
			tip.setText(content);
		}
		popupWindow.setWidth((int) (w));

		// Zero offsets place the tip directly below the hotspot button, left-aligned with it.
		popupWindow.showAsDropDown(v, 0, 0);
	}

	private void dismissPopup() {
		// Only a popup that is still showing is dismissed and has its reference cleared.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void updateUI() {
		int sw = Tools.getScreenWidth(this);
		// Available height: the screen height minus 50dp and minus the status bar height; hotspot
		// y values and heights scale against this.
		int sh = Tools.getScreenHeight(this)-Tools.getPixelByDip(this, 50)-Tools.getStatusBarHeight(this);
		for (int i = 0; i < mBookDetailList.size(); i++) {

			LayoutInflater mInflater = LayoutInflater.from(BookDetailActivity.this);

			ViewGroup item = (ViewGroup) mInflater.inflate(R.layout.book_detail_page, null);

			ImageView view = (ImageView) item.findViewById(R.id.img_vv);
			// A page with an empty image URL still gets a page view and its hotspot buttons.
			if(Tools.isNotEmpty(mBookDetailList.get(i).img))
			Picasso.with(this).load(mBookDetailList.get(i).img).into(view);

			for(int j=0;j<mBookDetailList.get(i).hots.size();j++){
				float mw = mBookDetailList.get(i).hots.get(j).width;
				float mh = mBookDetailList.get(i).hots.get(j).height;
				float tx = mBookDetailList.get(i).hots.get(j).start_x;
				float ty = mBookDetailList.get(i).hots.get(j).start_y;
				// 热点坐标以 1024x1536 为基准，换算到当前可用区域
				float returnTX = tx/1024*2*sw;
				float returnTY = ty/1536*2*sh;
				float returnMW = mw/1024*2*sw;
				float returnMH = mh/1536*2*sh;
				final HotItem item_btn = mBookDetailList.get(i).hots.get(j);
				// A hotspot is skipped only when both its scaled width and height truncate to 0;
				// one nonzero side is enough to add a button.
				if((int)returnMW != 0||(int)returnMH!=0){
					final Button btn = new Button(this);
				RelativeLayout.LayoutParams btnlp = new RelativeLayout.LayoutParams((int)returnMW, (int)returnMH);
				btnlp.leftMargin = (int)returnTX;
				btnlp.topMargin = (int)returnTY;
				btn.setBackgroundResource(R.drawable.round_corner_with_red_strokeonly);
				
				// The scaled width is stored here so the click handler can reuse it as the popup
				// width.
				btn.setTag(R.id.tag_first, (int)returnMW);
				// true 表示下次点击显示英文，false 表示显示中文
				btn.setTag(R.id.tag_second, true);
				
				// The HotItem itself is stored so the click handler can read the text and voice
				// for both languages.
				btn.setTag(R.id.tag_en, item_btn);
				
				// Plays press and release animations and returns false, so the click listener
				// below still receives the tap.
				btn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							Animation anim = AnimationUtils.loadAnimation(BookDetailActivity.this, R.anim.press_btn);
							 btn.startAnimation(anim);
						}
						if(event.getAction() == MotionEvent.ACTION_UP){
							Animation anim = AnimationUtils.loadAnimation(BookDetailActivity.this, R.anim.press_up_btn);
							 btn.startAnimation(anim);
						}
						if(event.getAction() == MotionEvent.ACTION_MOVE){
							
						}
						return false;
					}
				});
				btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The first tap (tag true) shows content_en and pushes voice_en, then
						// flips the tag. The second tap shows content_zh and voice_zh, and taps
						// keep alternating per button.
						boolean isFirstLanuage = (Boolean)btn.getTag(R.id.tag_second);
						HotItem item_t = (HotItem) btn.getTag(R.id.tag_en);
							if(isFirstLanuage){
								showPopupWindow(btn, (Integer)btn.getTag(R.id.tag_first),item_t.content_en);
								push2Device(item_t.voice_en);
						    		
							}else{
								showPopupWindow(btn, (Integer)btn.getTag(R.id.tag_first),item_t.content_zh);
								push2Device(item_t.voice_zh);
							}
							btn.setTag(R.id.tag_second, !isFirstLanuage);
					}
				});
				
				item.addView(btn, btnlp);
				}
			}
			
			mScrollLayout.addView(item);
		}
		// The indicator and DataLoading read the child count, so they are bound only after every
		// page has been added.
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		pageControl.bindScrollViewGroup(mScrollLayout);

		dataLoad.bindScrollViewGroup(mScrollLayout);
		
		dismissLoading();
		
		// Cancels any pending page turn; in Chinese mode reading then starts on the current page,
		// while English mode waits for taps.
		mHandler.removeCallbacks(autoScrollRunnable);
		if(!isEnglish)
		playTextVoice();
	}

	/**
	 * Keeps the page count taken at bind time and reacts to page changes.
	 */
	class DataLoading {
		private int count;

		private void generatePageControl(int index) {
			int pageCount = this.count;
			int nextIndex = index + 1;
		}

		public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
			count = scrollViewGroup.getChildCount();
			scrollViewGroup.setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {

				@Override
				public void onScreenChange(int currentIndex) {
					generatePageControl(currentIndex);
					dismissPopup();
					mCurIndex = currentIndex;
					index = 0;
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
				
					}
					if(!isEnglish){
						playTextVoice();
					}
				}

			});
		}
	}

	/**
	 * 当前页读完后自动翻到下一页
	 */
	Runnable autoScrollRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Stops at the last page. With 3 pages, mCurIndex 2 is not below 2, so no scroll
			// happens.
			if(mBookDetailList!=null && mCurIndex<mBookDetailList.size()-1){
				mScrollLayout.setToScreen(mScrollLayout.getCurScreen()+1);
				mHandler.removeCallbacks(this);
			}
		}
	};
	/**
	 * Carries the delayed page turns; it is nulled in onDestroy.
	 */
	private Handler mHandler = new Handler();
	int duration = 0;
	/**
	 * Fetches the page list for the selected class on a background task; the loading indicator
	 * stays up until onRecieveData either builds the pages or shows the failure toast.
	 */
	private void loadChengyu() {
		showloading("");
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", "YOUR_API_KEY");
				// Uses the same item as onCreate: the first class of mMuLuItem if set, otherwise
				// mClassItem.
				if (mMuLuItem != null) {
					return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/book/pages/" + mMuLuItem.classes.get(0).id, params,
							"GET");
				}else{
					return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/book/pages/" + mClassItem.id, params,
							"GET");
				}

			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// If data is empty or does not parse, the loading indicator is closed and a
				// message is shown instead of building the pages.
				if (Tools.isNotEmpty(result.data)) {
					try {
						// A deserialization exception is caught and ignored, so the null check
						// below decides whether updateUI runs.
						mBookDetailList = (ArrayList<BookDetail>) JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, BookDetail.class);
					} catch (Exception e) {
					}
					if (mBookDetailList != null) {
						updateUI();
						return;
					}
				}
				dismissLoading();
				Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}

	/**
	 * Stops and releases the player if one exists, then nulls it so a repeat call does nothing.
	 */
	public void releseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * true gives tap-only mode; false turns on the auto-read chain in updateUI, onScreenChange and
	 * onDataReceived.
	 */
	private boolean isEnglish = true;
	/**
	 * Next hotspot to read on page mCurIndex; reset to 0 on each page change.
	 */
	int index = 0;

	/**
	 * 依次推送当前页热点的中文语音，读完后延时翻页
	 */
	private void playTextVoice() {
		duration = 0;
		// 没有书页时无可播放内容
		if (mCurIndex >= mBookDetailList.size()) {
			return;
		}
		// Each call pushes one clip and advances index, and the next call comes from the device's
		// stop report. For a page with 2 hotspots, calls one and two play clips 0 and 1, and call
		// three finds index 2 and schedules the page turn 1000 ms later.
		if (index < mBookDetailList.get(mCurIndex).hots.size()) {
			push2Device(mBookDetailList.get(mCurIndex).hots.get(index).voice_zh);
			index++;
		}else{
			mHandler.postDelayed(autoScrollRunnable, 1000);
		}
	}

	/**
	 * Currently shown screen; only the screen-change listener updates it.
	 */
	private int mCurIndex = 0;

	@Override
	public void onIMLoginSuccess() {
		// Registers for data and device state, connects to the id of the machine returned by
		// getBaby, then after 500 ms sends an app "connect" message carrying the user id.
		if (mImHelper != null) {
			LeMachine lm = LeXiaoXiaoBanApp.getInstance().getBaby();
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			mImHelper.connect(lm.id);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("code", "app");
						jsonObj.put("act", "connect");
						jsonObj.put("data", user.id);
						mImHelper.send(jsonObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, 500);
		}
	}

	@Override
	public void onIMLoginError(int errorCode, String message) {

	}

	@Override
	public void onIMSendSuccess() {

	}

	@Override
	public void onIMSendError(int errorCode, String message) {

	}

	@Override
	public void onReceivedVoiceMessage(String msg) {

	}

	@Override
	public void onPlayNextFailed() {

	}

	@Override
	public void onPlayPrevFailed() {

	}
	
	/**
	 * 绑定服务
	 */
	private void bindService() {
		// Takes the app-wide IM helper and registers for its login callback. If it is already
		// logged in, listeners are registered now and a "machineinfo" request is sent; otherwise
		// onIMLoginSuccess registers them later.
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		mImHelper.mOnIMCallbackListener = this;
		if (mImHelper != null && mImHelper.isLogin()) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("code", "app");
				jsonObj.put("act", "machineinfo");
				mImHelper.send(jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void pauseDevicePlay(){
		// The socket payload uses numeric code 202, and the IM payload uses code "app". On the IM
		// path nothing is sent unless the helper is logged in.
		if (LeConfig.marker == 2) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("code", 202);
				jsonObj.put("act", "ctlvideo");
				jsonObj.put("data", "pause");
				SocketThreadManager.getInstance().send(jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("code", "app");
					jsonObj.put("act", "ctlvideo");
					jsonObj.put("data", "pause");
					mImHelper.send(jsonObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private void resumeDevicePlay(){
		// Mirrors pauseDevicePlay, with data "resume".
		if (LeConfig.marker == 2) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("code", 202);
				jsonObj.put("act", "ctlvideo");
				jsonObj.put("data", "resume");
				SocketThreadManager.getInstance().send(jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("code", "app");
					jsonObj.put("act", "ctlvideo");
					jsonObj.put("data", "resume");
					mImHelper.send(jsonObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onNetWorkDisconn() {
		
	}

	@Override
	public void onUpgrade(int motifyTime) {
		
	}

	@Override
	public void onPowerChanged(int power) {
		
	}

	@Override
	public void onPlayMedia(PlayState state, MediaType type, JSONObject data) {
		
	}
	
	@Override
	public void onCheckDeviceVersion(String version) {
		
	}

	@Override
	public void onRemoteLogin() {
		
	}
	
	@Override
	public void onConnectionChanged(boolean connected) {
		
	}
	
	@Override
	public void onDataReceived(String data) {
		// Each UI action is wrapped in runOnUiThread, so it runs on the main thread whichever
		// thread delivers the message.
		try {
			JSONObject jsonObj = new JSONObject(data.toString());
			if (jsonObj != null && !jsonObj.isNull("code")) {
				switch (jsonObj.getInt("code")) {
				case 100:
					// A "disconnect" report shows a toast and, in English mode, closes the open
					// tip.
					if (!jsonObj.isNull("type") && "disconnect".equals(jsonObj.getString("type"))) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LeXiaoXiaoBanApp.getAppContext(), "设备连接失败或不在线", 0).show();
								if (isEnglish) {
									dismissPopup();
								}
							}
						});
					}
					break;
				case 102:
					if (!jsonObj.isNull("act") && !jsonObj.isNull("PlayState")) {
						String act = jsonObj.getString("act");
						String playState = jsonObj.getString("PlayState");
						// A "playsingle stop" report means the pushed clip ended. English mode
						// closes the tip, and Chinese mode pushes the next clip, which keeps the
						// auto-read chain going.
						if("playsingle".equals(act) && "stop".equals(playState)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isEnglish) {
										dismissPopup();
									}else{
										playTextVoice();
									}
								}
							});
						}
					}
					break;
				case -1:
					// A failed push shows a toast. No playTextVoice call follows, so the Chinese
					// reading chain stops here.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LeXiaoXiaoBanApp.getAppContext(), "推送到设备失败，请检查设备是否在线", 0).show();
							if (isEnglish) {
								dismissPopup();
							}
						}
					});
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
		}
		
	}
	
	/**
	 * Asks the device to play one clip from time 0. The socket path sends url, op and starttime at
	 * the top level with code 202; the IM path nests them as a JSON string under "data" with code
	 * "app" and sends nothing when mImHelper is null.
	 */
	private void push2Device(String strUrl){
		if (LeConfig.marker == 2) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("code", 202);
				jsonObj.put("act", "playsingle");
				jsonObj.put("url", strUrl);
				jsonObj.put("op", "");
				jsonObj.put("starttime", 0);
				SocketThreadManager.getInstance().send(jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject jsonObj = new JSONObject();
			try {
				JSONObject jsonObjData = new JSONObject();
				jsonObj.put("code", "app");
				jsonObj.put("act", "playsingle");

				jsonObjData.put("url", strUrl);
				jsonObjData.put("op", "");
				jsonObjData.put("starttime", 0);
				jsonObj.put("data", jsonObjData.toString());

				if (mImHelper != null) {
					mImHelper.send(jsonObj.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
