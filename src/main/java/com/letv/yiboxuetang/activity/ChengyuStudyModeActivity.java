/*
 * Shows four-character idioms fetched from the server in batches of ten, one swipeable page per
 * idiom, and asks a connected device to play each page's audio. onCreate calls loadChengyu, whose
 * async result is appended to mChengyuListAll and rendered by updateUI. Swiping through
 * DataLoading sends the new page's voice and, on the last page, fetches another batch. Audio goes
 * out through push2Device, over the socket manager when LeConfig.marker is 2 and otherwise over
 * the IM helper, which may first need a user signature and a login that completes in
 * onIMLoginSuccess. onDestroy detaches the listeners that onCreate registered.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.PageControlView;
import com.letv.yiboxuetang.adapter.ScrollLayout;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.ChengYu;
import com.letv.yiboxuetang.model.ImUserSig;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChengyuStudyModeActivity extends BaseActivity implements View.OnClickListener ,OnDataReceivedListener,ImHelper.OnIMCallbackListener,DeviceStateListener{
 
	private Context mContext;
 
	/**
	 * Running count of idioms rendered across all batches; updateUI raises it by each batch's
	 * size.
	 */
	public int n = 0;
	/**
	 * Idioms per page. At 1.0f every idiom gets its own page, and the float type keeps the
	 * division inside Math.ceil from truncating.
	 */
	private  static final float APP_PAGE_SIZE = 1.0f;
	private ScrollLayout mScrollLayout;
	private PageControlView pageControl;
	/**
	 * Page-change handler. updateUI rebinds it after every batch so its page count stays current.
	 */
	private DataLoading dataLoad;

	/**
	 * Holds only the most recent batch and is replaced on each load; updateUI builds new pages
	 * from it alone.
	 */
	private ArrayList<ChengYu> mChengyuList = new ArrayList<ChengYu>();

	/**
	 * Every idiom loaded so far, in page order, so a page index from the scroll layout indexes
	 * straight into this list.
	 */
	private ArrayList<ChengYu> mChengyuListAll = new ArrayList<ChengYu>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.testmode_layout);
		this.setTitle("学习模式");
		mContext = this;
		dataLoad = new DataLoading();
		mScrollLayout = (ScrollLayout)findViewById(R.id.ScrollLayoutTest);
		
		
		loadChengyu();
		
		// The same marker test picks the transport in push2Device and onDestroy, so listeners are
		// registered and removed on the same channel.
		if(LeConfig.marker == 2){
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
		}else{
			// Registers listeners and sends a machineinfo request only if the helper is already
			// logged in; the branch below then repeats the listener setup.
			bindService();
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			// Already logged in: connect to the baby device's id and announce this user's id with
			// a connect message.
			if(mImHelper!=null&&mImHelper.isLogin()){
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
				mImHelper.connect(baby.id);
				LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
				JSONObject json = new JSONObject();
				try {
					json.put("code", "app");
					json.put("act", "connect");
					json.put("data", user.id);
					mImHelper.send(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(mImHelper!=null){
				String userSigStr = LePreference.getInstance().getString("usersig");
				if(Tools.isNotEmpty(userSigStr)){
					// If nothing was cached, mUserSigWrapper stays null, so the check below falls
					// through to getTlsUserSig.
					mUserSigWrapper = JsonSerializer.getInstance().deserialize(userSigStr, ImUserSig.class);
				}
				if(Tools.isNotEmpty(mUserSigWrapper)){
					LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
					mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, user.id, mUserSigWrapper.Sig);
					mImHelper.mOnIMCallbackListener = this;
					mImHelper.login();
				}else{
					getTlsUserSig();
				}
			}
		}
	}
	
	 /**
	  * Watches page changes; count is the number of pages when bind was last called.
	  */
	 class DataLoading {
		    private int count;

		    public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		        // Example: after the first batch of 10, count is 10, so reaching index 9 loads
		        // more; after the second batch is rebound, count becomes 20.
		        this.count = scrollViewGroup.getChildCount();
		        scrollViewGroup
		                .setOnScreenChangeListenerDataLoad(new ScrollLayout.OnScreenChangeListenerDataLoad() {

		                    @Override
		                    public void onScreenChange(int currentIndex) {
		                        // The next batch may be requested first, but it arrives
		                        // asynchronously, so mCurIndex is set and this page's voice is
		                        // sent before the new pages exist.
		                        generatePageControl(currentIndex);
		                        mCurIndex = currentIndex;
		                        push2Device(mChengyuListAll.get(currentIndex).voice);
		                    }
		                });
		    }

		    // Loads the next batch once the last page is reached
		    private void generatePageControl(int currentIndex) {
		        if (count == currentIndex + 1) {
		            loadChengyu();
		        }
		    }

		}
	
	private void loadChengyu(){
		// Requests 10 idioms per call; each successful response appends one page per entry, and
		// empty data adds nothing.
		new CustomAsyncTask(this, new IAsyncTask() {
			
			@Override
			public ResponseResult doInbackground(Activity context) {
				HashMap<String,Object> mparams = new HashMap<String,Object>();
				mparams.put("key", "YOUR_API_KEY");
				mparams.put("num", 10);
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/chengyu", mparams, "GET");
			}
			
			@Override
			public void onRecieveData(Activity context, ResponseResult mResponseResult) {
				// If parsing throws, the batch is dropped and updateUI does not run.
				if(Tools.isNotEmpty(mResponseResult.data)){
					try{
						// Replacing mChengyuList and then appending to mChengyuListAll lets
						// updateUI render only the new entries while page indexes continue from
						// the earlier batches.
						mChengyuList = (ArrayList<ChengYu>)JsonSerializer.getInstance().deserialize(mResponseResult.data, ArrayList.class, ChengYu.class);
						mChengyuListAll.addAll(mChengyuList);
					}catch(Exception e){
						return;
						
					}
					
					updateUI();
				}
					
			}
		}).execute();
	}
	
	/**
	 * Index of the page in view, into mChengyuListAll. Page changes set it; the label listeners
	 * and the end of updateUI read it.
	 */
	private int mCurIndex = 0;
	 private void updateUI() {
		 
		 int PageNums = 0;
		 int Knums = mChengyuList.size(); 
		 // n grows by the batch size, the same count as the pages added below.
		 for (int i = 0; i < Knums; i++) { 
				n++;
		 }
		 
		 // One page per idiom: PageNums = ceil(batch size / 1.0), so each batch appends one page
		 // per entry in mChengyuList.
		 PageNums = (int) Math.ceil(Knums / APP_PAGE_SIZE); 
		 for (int ii = 0; ii < PageNums; ii++) { 
			 // Each page is inflated separately and filled from mChengyuList.get(ii), the ii-th
			 // idiom of the current batch.
			 View pageView = getLayoutInflater().inflate(R.layout.study_mode_page, null);
			 TextView tv_jx = (TextView) pageView.findViewById(R.id.tv_jx);
			 TextView tv_zj = (TextView) pageView.findViewById(R.id.tv_zj);
			 TextView tv_jyc = (TextView) pageView.findViewById(R.id.tv_jyc);
			 TextView tv_fyc = (TextView) pageView.findViewById(R.id.tv_fyc);
			 TextView tv_labeljyc = (TextView) pageView.findViewById(R.id.tv_labeljyc);
			 Drawable drawable = getResources().getDrawable(R.drawable.speaker_yellow);
			 // / 这一步必须要做,否则不会显示.
			 drawable.setBounds(0, 0, Tools.getPixelByDip(this, 20), Tools.getPixelByDip(this, 20));
			 // One drawable, bounded once above, serves as the speaker icon on all four labels of
			 // the page.
			 tv_labeljyc.setCompoundDrawables(drawable, null, null, null);
			 
			 TextView tv_labelfyc = (TextView) pageView.findViewById(R.id.tv_labelfyc);
			 tv_labelfyc.setCompoundDrawables(drawable, null, null, null);
			 TextView tv_labeljx = (TextView) pageView.findViewById(R.id.tv_labeljx);
			 TextView tv_labelzj = (TextView) pageView.findViewById(R.id.tv_labelzj);
			 tv_labeljx.setCompoundDrawables(drawable, null, null, null);
			 tv_labelzj.setCompoundDrawables(drawable, null, null, null);
			 
			 TextView tv11 = (TextView) pageView.findViewById(R.id.tv11);
			 TextView tv22 = (TextView) pageView.findViewById(R.id.tv22);
			 TextView tv33 = (TextView) pageView.findViewById(R.id.tv33);
			 TextView tv44 = (TextView) pageView.findViewById(R.id.tv44);
			 
			 tv_jx.setText(mChengyuList.get(ii).analyze);
			 tv_zj.setText(mChengyuList.get(ii).sentence);
			 
			 // The listeners read mCurIndex rather than ii, so a tap plays audio for the page on
			 // screen, which is the page holding the label.
			 tv_labeljyc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					push2Device(mChengyuListAll.get(mCurIndex).similar_voice);
				}
			});
			 tv_labelfyc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					push2Device(mChengyuListAll.get(mCurIndex).opposite_voice);
				}
			});
			 tv_labeljx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					push2Device(mChengyuListAll.get(mCurIndex).analyze_voice);
				}
			});
			 tv_labelzj.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					push2Device(mChengyuListAll.get(mCurIndex).sentence_voice);
				}
			});
			 
			 // An empty similar or opposite field hides its view; the text is still set below but
			 // stays invisible.
			 if(Tools.isEmpty(mChengyuList.get(ii).similar)){
				 tv_jyc.setVisibility(View.GONE); 
			 }
			 
			 if(Tools.isEmpty(mChengyuList.get(ii).opposite)){
				 tv_fyc.setVisibility(View.GONE); 
			 }
			 
			 tv_jyc.setText(mChengyuList.get(ii).similar);
			 tv_fyc.setText(mChengyuList.get(ii).opposite);
			 
			 // The idiom is split into four one-character views, so content must have at least
			 // four characters or substring throws StringIndexOutOfBoundsException.
			 tv11.setText(mChengyuList.get(ii).content.substring(0, 1));
			 tv22.setText(mChengyuList.get(ii).content.substring(1, 2));
			 tv33.setText(mChengyuList.get(ii).content.substring(2, 3));
			 tv44.setText(mChengyuList.get(ii).content.substring(3, 4));
			 
			 mScrollLayout.addView(pageView);
		 }
		
		 // Both controls are rebound after every batch so they see the new child count of
		 // mScrollLayout.
		 pageControl = (PageControlView) findViewById(R.id.pageControl);
	     pageControl.bindScrollViewGroup(mScrollLayout);
	     dataLoad.bindScrollViewGroup(mScrollLayout);
	     // Sends the voice at mCurIndex: index 0 after the first batch, and after a later batch
	     // the page the user was viewing when it was requested.
	     push2Device(mChengyuListAll.get(mCurIndex).voice);
	 }
	 	
	private ImHelper mImHelper;
	private ImUserSig mUserSigWrapper;
	/**
	 * 绑定Service
	 */
	private void bindService() {
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		if(mImHelper!=null&&mImHelper.isLogin()){
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			
			try {
				JSONObject json = new JSONObject();
				json.put("code", "app");
				json.put("act", "machineinfo");
				mImHelper.send(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * 获取tls
	 */
	private void getTlsUserSig() {
		CustomAsyncTask mCustomAsyncTask = new CustomAsyncTask(this,new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity context) {
				HashMap<String, Object> mparams = new HashMap<String, Object>();
				LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
				LeUser babyUser =null;
				if(user==null){
					babyUser = Tools.restoreLeUser();
				}else{
					babyUser = user;
				}
				mparams.put("user", babyUser.id);
				mparams.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login",mparams, "POST");

			}

			@Override
			public void onRecieveData(Activity context,ResponseResult mResponseResult) {
				if (mResponseResult.isSuccess()) {
					// 反序列化
					mUserSigWrapper = JsonSerializer.getInstance().deserialize(mResponseResult.data, ImUserSig.class);
					if (mUserSigWrapper != null) {
						LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
						LeUser babyUser =null;
						if(user==null){
							babyUser = Tools.restoreLeUser();
						}else{
							babyUser = user;
						}
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, babyUser.id,
								mUserSigWrapper.Sig);
						//存||刷新usersig
						LePreference.getInstance().save("usersig", mResponseResult.data);
						// Login completion arrives in onIMLoginSuccess on this activity.
						mImHelper.mOnIMCallbackListener = ChengyuStudyModeActivity.this;
						mImHelper.login();
					}

				} else {
					if (Tools.isNotNullStr(mResponseResult.data)) {
						Toast.makeText(ChengyuStudyModeActivity.this,mResponseResult.data, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mCustomAsyncTask.execute();
	}
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
 
		// Back finishes the activity and consumes the key; every other key goes to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			break;
 
		}
 
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDataReceived(String mMsg) {
		
	}


	/**
	 * 播放语音,在对讲
	 * @param url
	 */
	private void push2Device(String url) {
		// The socket channel takes a flat message with the numeric code 202; the IM channel nests
		// the same url, op and starttime under data.
		if (LeConfig.marker == 2) {
			JSONObject reqJson = new JSONObject();
			try {
				reqJson.put("code", 202);
				reqJson.put("act", "playsingle");
				reqJson.put("url", url);
				reqJson.put("op", "");
				// A starttime of 0 asks for playback from the beginning.
				reqJson.put("starttime", 0);
				SocketThreadManager.getInstance().send(reqJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("code", "app");
				json.put("act", "playsingle");
				JSONObject dataJson = new JSONObject();
				dataJson.put("url", url);
				dataJson.put("op", "");
				dataJson.put("starttime", 0);
				// data holds the inner object as a JSON string, not a nested object, so the
				// receiver has to parse it twice.
				json.put("data", dataJson.toString());
				// Without an IM helper the request is dropped silently.
				if(mImHelper!=null){
					mImHelper.send(json.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onPlayMedia(PlayState playState, MediaType pMediaType,
			JSONObject json) {
		
	}
	@Override
	public void onPlayPrevFailed() {
		
	}
	@Override
	public void onPlayNextFailed() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mImHelper!=null){
			// Clearing the callback keeps a pending IM login from calling back into a destroyed
			// activity.
			mImHelper.mOnIMCallbackListener = null;
		}
		if(LeConfig.marker == 2){
			SocketThreadManager.getInstance().removeDataReceivedListener(ChengyuStudyModeActivity.this);
			SocketThreadManager.getInstance().removeDeviceStateListener(ChengyuStudyModeActivity.this);
		}else{
			if(mImHelper!=null){
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}	
	}
	@Override
	public void onPowerChanged(int power) {
		
	}
	@Override
	public void onConnectionChanged(boolean isConnection) {
		
	}
	@Override
	public void onCheckDeviceVersion(String newVerion) {
		
	}
	@Override
	public void onUpgrade(int value) {
		
	}
	@Override
	public void onIMSendSuccess() {
		
	}
	@Override
	public void onIMSendError(int code, String desc) {
		
	}
	@Override
	public void onIMLoginSuccess() {
		// Mirrors the logged-in branch of onCreate: registers listeners, connects to the baby
		// device's id and announces the user's id.
		LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
		mImHelper.setOnDataReceivedListener(this);
		mImHelper.setDeviceStateListener(this);
		mImHelper.connect(baby.id);
		LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
		JSONObject json = new JSONObject();
		try {
			json.put("code", "app");
			json.put("act", "connect");
			json.put("data", user.id);
			mImHelper.send(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}
	@Override
	public void onIMLoginError(int code, String desc) {
		
	}
	@Override
	public void onReceivedVoiceMessage(String message) {
		
	}
	@Override
	public void onNetWorkDisconn() {
		
	}
	@Override
	public void onRemoteLogin() {
		
	}
	
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Prints the clicked position to standard output and does nothing else.
			System.out.println("position=" + position);
		}
		};

}
