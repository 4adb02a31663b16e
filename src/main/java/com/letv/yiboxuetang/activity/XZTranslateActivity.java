/*
 * Runs a live translation screen: it tells a paired device to start translating, takes the text
 * the device sends back, shows the latest source and target strings in two text views and adds
 * each pair to a list. The transport depends on LeConfig.marker. When it is 2, bare JSON commands
 * go through the SocketThreadManager singleton, and the recognized text is sent to an HTTP
 * translation endpoint by getAnswer. Otherwise commands are wrapped in an "app" envelope and sent
 * through the shared ImHelper, which first logs in with a cached or freshly fetched user
 * signature. onPlayMedia is where device results arrive; lifecycle callbacks send "start" on
 * create and restart and "stop" on stop and destroy.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.BWBDListAdapter;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.BWBDItem;
import com.letv.yiboxuetang.model.ImUserSig;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.Base64;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the listener callbacks implemented here, only onPlayMedia and onIMLoginSuccess do any work;
 * the rest, and onClick, have empty bodies.
 */
public class XZTranslateActivity extends BaseActivity implements View.OnClickListener, OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener{
	@InjectView(id=R.id.list_bwbd)
	private ListView list_bwbd;
	
	@InjectView(id=R.id.tv_chstr)
	private TextView tv_chstr;
	
	@InjectView(id=R.id.tv_engstr)
	private TextView tv_engstr;
	
	/**
	 * Backs mAdapter; it changes only through addPair, which notifies the adapter after each add.
	 */
	private ArrayList<BWBDItem> mList = new ArrayList<BWBDItem>();
	private BWBDListAdapter mAdapter;
	/**
	 * Last source and translation parsed by getAnswer; if a response lacks "trans", strENG keeps
	 * its earlier value, and that value is still used to build the speech URL.
	 */
	private String strCHN,strENG;
	private ImHelper mImHelper;
	
	/**
	 * Filled either from the "usersig" preference or from the TLS login response; its AccountType,
	 * SdkAppId and Sig go straight into ImHelper.init.
	 */
	private ImUserSig mUserSigWrapper;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translate_layout);
		
		setTitle("波比翻译");
		// The adapter is attached before any listener is registered, so addPair never runs against
		// a null adapter.
		mAdapter = new BWBDListAdapter(this, mList);
		list_bwbd.setAdapter(mAdapter);
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
			// In the socket path the first command goes out 200 ms after onCreate, with url
			// "fanyi.mp3" and no op field.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("code", 202);
						json.put("act", "fanyi");
						json.put("url", "fanyi.mp3");
						SocketThreadManager.getInstance().send(json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 200);
		} else {
			// If the IM session is already logged in, this call registers the listeners and
			// requests machineinfo before the start command below.
			bindService();
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			String strSig = "";
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				JSONObject json = new JSONObject();
				try {
					json.put("code", "app");
					json.put("act", "fanyi");
					JSONObject data = new JSONObject();
					data.put("url", "");
					data.put("op", "start");
					data.put("starttime", 0);
					
					// The inner object is put as a string, so the receiver gets "data" as a
					// JSON-encoded string rather than a nested object.
					json.put("data",data.toString());
					if(mImHelper != null){
						mImHelper.send(json.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else

			if (mImHelper != null) {
				strSig = LePreference.getInstance().getString("usersig");
				if (Tools.isNotEmpty(strSig)) {
					mUserSigWrapper = JsonSerializer.getInstance().deserialize(strSig, ImUserSig.class);
				}
				// mUserSigWrapper stays null when the preference is empty, which routes to
				// getTlsUserSig for a fresh signature.
				if (Tools.isNotEmpty(mUserSigWrapper)) {
					LeUser mUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
					if (mUser == null) {
						mUser = Tools.restoreLeUser();
					}
					mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId,
							mUser.id, mUserSigWrapper.Sig);
					// The callback must be set before login() so that onIMLoginSuccess reaches
					// this activity and connects to the device.
					mImHelper.mOnIMCallbackListener = this;
					mImHelper.login();
				} else {
					getTlsUserSig();
				}
			}
		}

	}
	
	/**
	 * Only looks up the shared ImHelper; when it is logged in, it registers this activity as a
	 * listener and asks the device for machineinfo, and otherwise it does nothing.
	 */
	private void bindService() {
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		if (mImHelper != null && mImHelper.isLogin()) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			try {
				JSONObject json = new JSONObject();
				json.put("code", "app");
				json.put("act", "machineinfo");
				mImHelper.send(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches HOST_API + fanyi_url + musicname with GET off the UI thread, then on the UI thread
	 * reads {"fanyi":{"org":..,"trans":..}}. An IOException or JSONException leaves the result as
	 * "", so nothing is shown.
	 */
	private void getAnswer(String musicname) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				
				String url = params[0];
				String str = "";
				try {
					str = HttpUtils.initiateHttpConnectionString(url, "GET");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				boolean haveResult = Tools.isNotEmpty(result);
				try {
				if (haveResult) {
					JSONObject resultobject = new JSONObject(result);

					if (resultobject != null && resultobject.has("fanyi")) {
						JSONObject params = (JSONObject) resultobject.get("fanyi");

						if (params != null) {
							if (params.has("org")) { //汉语
								strCHN = params.getString("org");
								tv_chstr.setText(strCHN);
							}
							if (params.has("trans")) {
								strENG = params.getString("trans");
								tv_engstr.setText(strENG);
							}
							// A pair goes into the list only when both fields are present; a
							// single field still updates its text view.
							if (params.has("org") && params.has("trans")) {
								addPair(strCHN, strENG);
							}
						}
						// In socket mode the translation is sent back to the device as a URL it
						// can fetch the spoken English from.
						if (LeConfig.marker == 2) {
							JSONObject json = new JSONObject();
							try {
								json.put("code", 202);
								json.put("act", "fanyi");
								try {
									// After Tools.StringFilter, URLEncoder turns spaces into + and
									// non-ASCII characters into UTF-8 %XX escapes, so "good
									// morning" is appended as "good+morning".
									json.put("url",HttpUtils.HOST_API + getString(R.string.dictvoice_url)+
 URLEncoder.encode(Tools.StringFilter(strENG), "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								json.put("op", "");
								json.put("starttime", 0);
								SocketThreadManager.getInstance().send(json.toString());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				}catch(JSONException e){
					e.printStackTrace();
				}
				
			}
		}.execute(HttpUtils.HOST_API + getString(R.string.fanyi_url) + musicname);
	}
	
	/**
	 * Keeps each translated pair in the list under the current one.
	 */
	private void addPair(String chinese, String english) {
		BWBDItem item = new BWBDItem();
		item.question = chinese;
		item.answer = english;
		mList.add(item);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取tls usersign
	 */
	private void getTlsUserSig() {

		// Posts the user id and key to the TLS login endpoint through CustomAsyncTask; on success
		// it sets up and logs into ImHelper, and on failure it toasts any server message.
		new CustomAsyncTask(XZTranslateActivity.this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity context) {
				HashMap params = new HashMap();
				LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
				// Falls back to the stored user when the app has no current user, as the other
				// lookups here do.
				if (user == null) {
					user = Tools.restoreLeUser();
				}
				params.put("user", user.id);
				params.put("key", "YOUR_TLS_LOGIN_KEY");
				
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", params, "POST");
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult resultWapper) {
				if (resultWapper.isSuccess()) {
					String strResponse = resultWapper.data;
						mUserSigWrapper = JsonSerializer.getInstance().deserialize(strResponse, ImUserSig.class);
						if (mUserSigWrapper != null) {
							LeUser mUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
							if (mUser == null) {
								mUser = Tools.restoreLeUser();
							}
							mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType,
									mUserSigWrapper.SdkAppId, mUser.id, mUserSigWrapper.Sig);
							// The raw response is cached only after it deserializes, so a later
							// onCreate can skip this request and log in directly.
							LePreference.getInstance().save("usersig", strResponse);
							mImHelper.mOnIMCallbackListener = XZTranslateActivity.this;
							mImHelper.login();
						}
				} else {
					if (Tools.isNotNullStr(resultWapper.data)) {
						Toast.makeText(XZTranslateActivity.this, resultWapper.data, Toast.LENGTH_SHORT).show();
					}

				}
			}
		}).execute();
	}

	/**
	 * Sends a stop command on the active transport, then unregisters this activity's listeners, in
	 * that order.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImHelper != null) {
			// Clearing the callback keeps a late login result from calling onIMLoginSuccess on a
			// destroyed activity.
			mImHelper.mOnIMCallbackListener = null;
		}
		if (LeConfig.marker == 2) {
			JSONObject json = new JSONObject();
			try {
				json.put("code", 202);
				json.put("act", "fanyi");
				json.put("url","");
				json.put("op", "stop");
				json.put("starttime", 0);
				
				SocketThreadManager.getInstance().send(json.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("code", "app");
				json.put("act", "fanyi");
				JSONObject data = new JSONObject();

				data.put("url", "");
				data.put("op", "stop");
				
				data.put("starttime", 0);

				json.put("data", data.toString());
				if (mImHelper != null) {
					mImHelper.send(json.toString());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		
		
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
	
	@Override
	public void onDataReceived(String message) {
		
	}

	@Override
	public void onPowerChanged(int percent) {
		
	}

	@Override
	public void onPlayPrevFailed() {
		
	}

	@Override
	public void onPlayNextFailed() {
		
	}

	@Override
	public void onCheckDeviceVersion(String version) {
		
	}

	@Override
	public void onUpgrade(int value) {
		
	}

	@Override
	public void onRemoteLogin() {
		
	}

	@Override
	public void onConnectionChanged(boolean onLine) {
		
	}

	@Override
	public void onNetWorkDisconn() {
		
	}

	/**
	 * After login, registers the listeners again, connects the IM session to the bound machine's
	 * id, and announces the user with a "connect" command; it does not itself send the translation
	 * start command.
	 */
	@Override
	public void onIMLoginSuccess() {
		LeMachine machine = LeXiaoXiaoBanApp.getInstance().getBaby();
		mImHelper.setOnDataReceivedListener(XZTranslateActivity.this);
		mImHelper.setDeviceStateListener(this);
		mImHelper.connect(machine.id);

		LeUser mUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (mUser == null) {
			mUser = Tools.restoreLeUser();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", "app");
			json.put("act", "connect");
			json.put("data", mUser.id);
			mImHelper.send(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onIMSendSuccess() {
		
	}

	@Override
	public void onIMSendError(int code, String desc) {
		
	}

	@Override
	public void onIMLoginError(int code, String desc) {
		
	}
	
	@Override
	public void onReceivedVoiceMessage(String message) {
		
	}

	/**
	 * Handles device results whose "act" contains "fanyi". A non-empty "data" is either decoded
	 * and translated here (marker 2) or read as ready "question"/"result" fields. An empty "data"
	 * triggers another start command. No "data" but both fields shown directly.
	 */
	@Override
	public void onPlayMedia(final PlayState state, final MediaType type, final JSONObject data) {
		// Work is posted to the UI thread because the handler touches the text views and the
		// adapter.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				XZTranslateActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						boolean haveData = Tools.isNotEmpty(data);

						try {
							if (haveData) {
								// The payload is re-parsed from its string form, so edits to
								// object never touch the caller's JSONObject.
								JSONObject object = new JSONObject(data.toString());

								if (Tools.isNotEmpty(object)) {
									if (!object.isNull("act") && object
											.getString("act").contains("fanyi")) {
										
										if(object.has("data")){
											
											if(Tools.isNotEmpty(object.getString("data"))){
												if (LeConfig.marker == 2) {
													// Full-width comma and full stop are removed from
													// the payload before it is decoded.
													String question = object.getString("data").replaceAll("，", "").replaceAll("。", "");
													if (Tools.isNotEmpty(question)) {
														if (LeConfig.marker == 2) {
															// the device sends the recognized text Base64-encoded
															byte[] questionBytes=Base64.decode(question);
															// On Android the default charset is UTF-8, so the
															// decoded bytes are read as UTF-8 text.
															String questionText=new String(questionBytes);
															getAnswer(Tools.StringFilter(questionText));
														} else {
															getAnswer(Tools.StringFilter(question));
														}
													}
												} else {
													// If either "question" or "result" is missing,
													// getString throws, the catch below logs it, and the
													// screen is left as it was.
													tv_chstr.setText(object.getString("question"));
													tv_engstr.setText(object.getString("result"));
													addPair(object.getString("question"), object.getString("result"));
												}
												
											}else {
												if (LeConfig.marker == 2) {
													JSONObject json = new JSONObject();
													try {
														json.put("code", 202);
														json.put("act", "fanyi");
														json.put("url","");
														json.put("op", "start");
														SocketThreadManager.getInstance().send(json.toString());
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
												} else {
													JSONObject json = new JSONObject();
													try {
														json.put("code", "app");
														json.put("act", "fanyi");
														JSONObject data = new JSONObject();
														
														data.put("url", "");
														data.put("op", "start");
														data.put("starttime", 0);
														
														json.put("data", data.toString());
														if (mImHelper != null) {
															mImHelper.send(json.toString());
														}
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
												}
											}
										}else if(object.has("question") && object.has("result")){
											tv_chstr.setText(object.getString("question"));
											tv_engstr.setText(object.getString("result"));
											addPair(object.getString("question"), object.getString("result"));
										}

									} 

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Resends the start command when the activity returns after onStop; the socket variant sends
	 * an empty url instead of "fanyi.mp3", and the IM branch does not register the listeners
	 * again.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (LeConfig.marker == 2) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("code", 202);
						json.put("act", "fanyi");
						json.put("url", "");
						SocketThreadManager.getInstance().send(json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 200);
		} else {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				JSONObject json = new JSONObject();
				try {
					json.put("code", "app");
					json.put("act", "fanyi");
					JSONObject data = new JSONObject();
					data.put("url", "");
					data.put("op", "start");
					data.put("starttime", 0);
					
					json.put("data",data.toString());
					if(mImHelper != null){
						mImHelper.send(json.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Each stop sends a stop command on the active transport, and onRestart starts it again;
	 * onDestroy sends a second stop after this one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (LeConfig.marker == 2) {
			JSONObject json = new JSONObject();
			try {
				json.put("code", 202);
				json.put("act", "fanyi");
				json.put("url", "");
				json.put("op", "stop");
				json.put("starttime", 0);
				SocketThreadManager.getInstance().send(json.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("code", "app");
				json.put("act", "fanyi");
				JSONObject data = new JSONObject();

				data.put("url", "");
				data.put("op", "stop");
				data.put("starttime", 0);

				json.put("data", data.toString());
				if (mImHelper != null) {
					mImHelper.send(json.toString());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
}
