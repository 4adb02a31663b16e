package com.letv.yiboxuetang.socket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.model.DownloadProgress;
import com.letv.yiboxuetang.model.DownloadStateModel;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.SocketMachineInfo;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.OfflineNotificationDialog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketInputThread extends Thread {

	static final String TAG = SocketInputThread.class.getSimpleName();
	private volatile boolean isStart = true;
	public static boolean kickOffline = false;
	private static OfflineNotificationDialog mOfflineNotificationDialog;// 下线提示对话框
	int size;
	int page;
	int allpage;
	char delimiter = ('\u0000');
	String tel;
	private Context context;
	private Intent status;
	private static String tag = "socket";
	private final StringBuilder pendingText = new StringBuilder();
	private final ByteBuffer readBuffer = ByteBuffer.allocate(10240);
	private final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();

	
	public SocketInputThread() {
		this.context = LeXiaoXiaoBanApp.getAppContext();
		this.status = new Intent("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
	}

	
	//开启线程，进行连接
	@Override
	public void run() {
		while (isStart) {
			if (!Tools.isNetworkAvailable(context)) {
				continue;
			}
			if ((!TCPClient.instance().isConnect()) && (!kickOffline)) {
				TCPClient.instance().reConnect();
				try {
					this.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!kickOffline) {
				readSocket(); //异步收取消息，读取TCP数据包
			}
		}
	}

	private void handleAct(String receivedString) {
		Log.e("fffffffffsdfdsffff", receivedString);
		try {
			JSONObject receivedData = new JSONObject(receivedString.toString());
			if (!receivedData.isNull("code")) {
				int code = receivedData.getInt("code");
				if (code == -1) {
					Message msg = LeXiaoXiaoBanApp.getInstance().getmHandler().obtainMessage();
					msg.what = -1;
					LeXiaoXiaoBanApp.getInstance().getmHandler().sendMessage(msg);
				}
				switch (code) {
				// logged in on another device
				case -3:
					if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
						for (DeviceStateListener listener : SocketThreadManager
								.getInstance().getDeviceStateListeners()) {
							listener.onRemoteLogin();
						}
					}
					SocketThreadManager.releaseInstance();
					if ((receivedData.has("dev")) && (receivedData.has("data"))
							&& (Tools.isNotEmpty(receivedData.getString("data")))
							&& (receivedData.getString("data").contains("close"))) {
						kickOffline = true;
						String dev = receivedData.getString("dev");
						if (Tools.isNotEmpty(dev)) {
							if (LeXiaoXiaoBanApp.getInstance().getmHandler().hasMessages(-3)) {
								LeXiaoXiaoBanApp.getInstance().getmHandler().removeMessages(-3);
							}
							if (!dev.contains(Tools.getDeviceId(LeXiaoXiaoBanApp.getAppContext()))) {
								Message msg = LeXiaoXiaoBanApp.getInstance().getmHandler().obtainMessage();
								msg.what = -3;
								LeXiaoXiaoBanApp.getInstance().getmHandler().sendMessageDelayed(msg, 500);
							}
						}
					}
					break;
				// connect
				case 100:
					if (receivedData.has("type")) {
						String type = receivedData.getString("type");
						if ("connect".equals(type)) {
							LeConfig.isDeviceConnect = true;
							LeXiaoXiaoBanApp.getInstance().clickKnow = false;
							if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
								for (DeviceStateListener listener : SocketThreadManager
										.getInstance().getDeviceStateListeners()) {
									listener.onConnectionChanged(true);
								}
							}
							requestDeviceDetails();							
						} else {
							LeConfig.isDeviceConnect = false;
							if (SocketThreadManager.getInstance()
									.getDeviceStateListeners() != null) {
								for (DeviceStateListener listener : SocketThreadManager
										.getInstance().getDeviceStateListeners()) {
									listener.onConnectionChanged(false);
								}
							}
							Message msg = LeXiaoXiaoBanApp.getInstance().getmHandler().obtainMessage();
							msg.what = -1;
							LeXiaoXiaoBanApp.getInstance().getmHandler().sendMessage(msg);
						}						
					}
					break;
				case 110:
					LeXiaoXiaoBanApp.getInstance().clickKnow = false;
					break;

				case 210:
					if (receivedData.has("data")) {
						parseHeartbeat(receivedData);
					}
					break;
				// 200
				case 200:
					LeXiaoXiaoBanApp.getInstance().clickKnow = false;
					if (receivedData.has("data")) {
						parseConnection(receivedData.getJSONObject("data"));
					}

					break;
				case 130:
					LeXiaoXiaoBanApp.getInstance().clickKnow = false;
					break;
				// 102
				case 102:
					LeXiaoXiaoBanApp.getInstance().clickKnow = false;
					if (receivedData.has("data")) {
						
						if ((receivedData.has("act")) && (receivedData.getString("act").contains("bwbd"))) {
							PlayState mediaState = PlayState.None;
							if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
								for (DeviceStateListener listener : SocketThreadManager
										.getInstance().getDeviceStateListeners()) {
									listener.onPlayMedia(mediaState,MediaType.OtherType, receivedData);
								}
							}
						} else if ((receivedData.has("act")) && (receivedData.getString("act").contains("fanyi"))) {
							PlayState mediaState = PlayState.None;
							if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
								for (DeviceStateListener listener : SocketThreadManager.getInstance().getDeviceStateListeners()) {
									listener.onPlayMedia(mediaState,MediaType.OtherType, receivedData);
								}
							}

						} else if ((receivedData.has("act")) && (receivedData.getString("act").contains("chengyu"))) {
							PlayState mediaState = PlayState.None;
							if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
								for (DeviceStateListener listener : SocketThreadManager.getInstance().getDeviceStateListeners()) {
									listener.onPlayMedia(mediaState,MediaType.OtherType, receivedData);
								}
							}

						} else if ((receivedData.has("act")) && (receivedData.getString("act").contains("njjzw"))) {
							PlayState mediaState = PlayState.None;
							if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
								for (DeviceStateListener listener : SocketThreadManager.getInstance().getDeviceStateListeners()) {
									listener.onPlayMedia(mediaState,MediaType.OtherType, receivedData);
								}
							}

						} else {
							parseDeviceActionResponse(receivedData.getJSONObject("data"));
						}
					} else if ((receivedData.has("act")) && (receivedData.getString("act").contains("connect"))  && (receivedData.has("tel"))
							&& (Tools.isNotEmpty(receivedData.getString("tel")))) {
						LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
						boolean clientMsg = LeXiaoXiaoBanApp.getInstance().getmHandler().hasMessages(-5);						
						Log.d(TAG, "handleAct: tel : " + receivedData.getString("tel") + "   " + System.currentTimeMillis());		
						kickOffline = false;
						if (clientMsg) {
							LeXiaoXiaoBanApp.getInstance().getmHandler().removeMessages(-5);
						}
						if (!receivedData.getString("tel").contains(user.id)) {
							kickOffline = true;
							SocketThreadManager.releaseInstance();
							Message msg = LeXiaoXiaoBanApp.getInstance().getmHandler().obtainMessage();
							msg.what = -5;
							LeXiaoXiaoBanApp.getInstance().getmHandler().sendMessageDelayed(msg, 500);
						}
					} else {
						parseOtherInfo(receivedData);
					}
					break;
				// 120
				case 120:
					LeXiaoXiaoBanApp.getInstance().clickKnow = false;
					if (receivedData.has("data")) {
						parseVoiceMessageResponse(receivedData
								.getJSONObject("data"));
					}

					break;
				// 140
				case 140:
					if ((!receivedData.isNull("data"))
							&& (receivedString.toString().length() < 25)) {
						LeConfig.isDeviceOnline = receivedData
						.getInt("data");
					
						if (LeConfig.isDeviceOnline == 0) {
							LeXiaoXiaoBanApp.getInstance().clickKnow = false;
							LeXiaoXiaoBanApp.getInstance().getBaby();								
							if (LeXiaoXiaoBanApp.getInstance().getUser_2() != null) {}
						}							
					}					
					break;
				case 202:
					LeXiaoXiaoBanApp.getInstance().clickKnow = false;
					break;
					
				}
			}
			if (SocketThreadManager.getInstance().getOnDataReceivedListener() != null) {
				for (OnDataReceivedListener listener : SocketThreadManager
						.getInstance().getOnDataReceivedListener()) {
					listener.onDataReceived(receivedString.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseDeviceActionResponse(JSONObject deviceActionResponse) {
		if (deviceActionResponse.has("type")) {		
			try {			
				String playType = deviceActionResponse
						.getString("type");
				if (("cartoon".equals(playType))
						|| ("story".equals(playType))
						|| ("radio".equals(playType))
						|| ("dub".equals(playType))
						|| ("mine_story".equals(playType))
						|| ("book".equals(playType))
						|| ("education".equals(playType))) {
					Log.e(TAG, "video data info from device===>"+ deviceActionResponse.toString());
					parseCartoonInfo(deviceActionResponse);
				} else if ("machineinfo".equals(playType)) {
					Log.e(TAG, "machineinfo data info from device===>"+ deviceActionResponse.toString());
					parseMachineInfo(deviceActionResponse);
				} else if ("radio".equals(playType)) {
					Log.e(TAG, "radio data info from device===>"+ deviceActionResponse.toString());
					parseRadioInfo(deviceActionResponse);
				} else if ("pre".equals(playType)) {
					if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
						for (DeviceStateListener listener : SocketThreadManager
								.getInstance().getDeviceStateListeners()) {
							listener.onPlayPrevFailed();
						}
					}
				} else if ("next".equals(playType)) {
					if (SocketThreadManager.getInstance()
							.getDeviceStateListeners() != null) {
						for (DeviceStateListener listener : SocketThreadManager
								.getInstance().getDeviceStateListeners()) {
							listener.onPlayNextFailed();
						}
					}
				} else if ("downloadstate".equals(playType)) {
					parseDownloadStateInfo(deviceActionResponse);
				} else if ("getdownloadlist".equals(playType)) {
					parseDownloadListInfo(deviceActionResponse);
				} else if ("downloadsize".equals(playType)) {
					if (deviceActionResponse.has("size")) {
						if (SocketThreadManager.getInstance().getDownloadStateListener() != null) {
							for (DownloadStateListener listener : SocketThreadManager
									.getInstance().getDownloadStateListener()) {
								listener.downLoadSize(deviceActionResponse
										.getInt("size"));
							}
						}
					}
				} else {
					Log.e(TAG, "other data info from device===>"
							+ deviceActionResponse.toString());
					parseOtherInfo(deviceActionResponse);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ((deviceActionResponse.has("power"))
				&& (deviceActionResponse.has("discsize"))
				&& (deviceActionResponse.has("usesize"))) {
			parseMachineInfo(deviceActionResponse);
		} else {
			parseNoTypeInfo(deviceActionResponse);
		}
	}

	private void parseHeartbeat(JSONObject heatBeat) {
		if (heatBeat.has("type")) {
			try {
				String type = heatBeat.getString("type");
				Log.e(TAG, "Heartbeat ====>" + type);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void parseConnection(JSONObject connectData) {
		if (connectData.has("type")) {
			try {
				String type = connectData.getString("type");
				Log.e(TAG, "Type of connection" + type);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void parseMachineInfo(JSONObject deviceInfoResponse) {
		SocketMachineInfo deviceInfo;
		if (deviceInfoResponse.has("update")) {
			deviceInfo = JsonSerializer.getInstance().deserialize(
					deviceInfoResponse.toString(), SocketMachineInfo.class);
			if (deviceInfo != null) {
				if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
					if (!SocketThreadManager.getInstance().mDeviceHasUpgraded) {
						for (DeviceStateListener listener : SocketThreadManager
								.getInstance().getDeviceStateListeners()) {
							listener.onUpgrade(deviceInfo.update);
						}
						SocketThreadManager.getInstance().mDeviceHasUpgraded = true;
					}

					if (SocketThreadManager.getInstance()
							.getDeviceStateListeners() != null) {
						for (DeviceStateListener listener : SocketThreadManager
								.getInstance().getDeviceStateListeners()) {
							listener.onPowerChanged(deviceInfo.power);
						}
					}
				}
				Intent intent = new Intent("device.details.update.event");
				intent.putExtra("socketmachineinfo", deviceInfo);
				this.context.sendBroadcast(intent);
			}
		} else {
			deviceInfo = JsonSerializer.getInstance().deserialize(
					deviceInfoResponse.toString(), SocketMachineInfo.class);
			if (deviceInfo != null) {
				if ((SocketThreadManager.getInstance().getDeviceStateListeners() != null)
						&& (SocketThreadManager.getInstance()
								.getDeviceStateListeners() != null)) {
					for (DeviceStateListener listener : SocketThreadManager
							.getInstance().getDeviceStateListeners()) {
						listener.onPowerChanged(deviceInfo.power);
					}
				}
				Intent intent = new Intent("device.details.update.event");
				intent.putExtra("socketmachineinfo", deviceInfo);
				this.context.sendBroadcast(intent);
			}
		}

	}

	private PlayState getPlayStateByString(String playState) {
		if (Tools.isNotEmpty(playState)) {
			if ("playing".equals(playState)) {
				return PlayState.Playing;
			}

			if ("pause".equals(playState)) {
				return PlayState.Pause;
			}

			if ("stop".equals(playState)) {
				return PlayState.Stop;
			}

			return PlayState.None;
		}

		return PlayState.None;
	}

	private void parseRadioInfo(JSONObject radioData) {
		try {
			String playState = "";
			if (radioData.has("PlayState")) {
				playState = radioData.getString("PlayState");
			}

			PlayState mediaState = PlayState.None;
			if (Tools.isNotEmpty(playState)) {
				mediaState = getPlayStateByString(playState);
			}

			if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
				for (DeviceStateListener listener : SocketThreadManager
						.getInstance().getDeviceStateListeners()) {
					listener.onPlayMedia(mediaState, MediaType.Radio, radioData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseOtherInfo(JSONObject otherData) {
		try {
			String playState = "";
			if (otherData.has("PlayState")) {
				playState = otherData.getString("PlayState");
			}

			PlayState mediaState = PlayState.None;
			if (Tools.isNotEmpty(playState)) {
				mediaState = getPlayStateByString(playState);
			}

			if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
				for (DeviceStateListener listener : SocketThreadManager
						.getInstance().getDeviceStateListeners()) {
					listener.onPlayMedia(mediaState, MediaType.OtherType,
							otherData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseCartoonInfo(JSONObject deviceActionResponse) {
		try {
			if (deviceActionResponse.has("VideoId")) {
				if (deviceActionResponse.getInt("VideoId") == -1) {
					return;
				}
				Intent intent_0 = new Intent("device.play.change.event");
				intent_0.putExtra("orderid", deviceActionResponse.optInt("orderid"));
				intent_0.putExtra("parentid", deviceActionResponse.optInt("parentid"));
				context.sendBroadcast(intent_0);				
				SharedPreferences pre = context.getSharedPreferences("com.letv.xiaoxiaoban.user", 0);
				pre.edit().putInt("orderid", deviceActionResponse.optInt("orderid")).putInt("parentid", deviceActionResponse.optInt("parentid")).apply();
			}
			
			String playState = "";
			if (deviceActionResponse.has("PlayState")) {
				playState = deviceActionResponse.getString("PlayState");
			}
			
			PlayState mediaState = PlayState.None;
			if (Tools.isNotEmpty(playState)) {
				mediaState = getPlayStateByString(playState);
			}
			
			if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
				for (DeviceStateListener listener : SocketThreadManager
						.getInstance().getDeviceStateListeners()) {
					listener.onPlayMedia(mediaState, MediaType.Collection,
							deviceActionResponse);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseNoTypeInfo(JSONObject deviceActionResponse) {
		try {
			String playState = "";
			if (deviceActionResponse.has("PlayState")) {
				playState = deviceActionResponse.getString("PlayState");
			}

			PlayState mediaState = PlayState.None;
			if (Tools.isNotEmpty(playState)) {
				mediaState = getPlayStateByString(playState);
			}

			if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
				for (DeviceStateListener listener : SocketThreadManager
						.getInstance().getDeviceStateListeners()) {
					listener.onPlayMedia(mediaState, MediaType.NoType,
							deviceActionResponse);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseVoiceMessageResponse(JSONObject voiceMessageResponse) {
		if (voiceMessageResponse.has("stream")) {
			try {
				String voiceMessageBase64Stream = voiceMessageResponse
						.getString("stream");
				if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
					for (DeviceStateListener listener : SocketThreadManager
							.getInstance().getDeviceStateListeners()) {
						listener.onReceivedVoiceMessage(voiceMessageBase64Stream);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void parseDownloadStateInfo(JSONObject deviceActionResponse) {
		DownloadProgress downloadState = JsonSerializer.getInstance()
				.deserialize(deviceActionResponse.toString(),
						DownloadProgress.class);
		if (SocketThreadManager.getInstance().getDownloadStateListener() != null) {
			for (DownloadStateListener listener : SocketThreadManager
					.getInstance().getDownloadStateListener()) {
				listener.onDownloadState(downloadState);
			}
		}
	}

	private void parseDownloadListInfo(JSONObject deviceActionResponse) {
		DownloadStateModel downloadStateList = JsonSerializer.getInstance()
				.deserialize(deviceActionResponse.toString(),
						DownloadStateModel.class);
		if (SocketThreadManager.getInstance().getDownloadStateListener() != null) {
			for (DownloadStateListener listener : SocketThreadManager
					.getInstance().getDownloadStateListener()) {
				listener.onDownloadList(downloadStateList);
			}
		}
	}

	private void hideOfflineNotification() {
		if (mOfflineNotificationDialog != null) {
			mOfflineNotificationDialog.dismiss();
			mOfflineNotificationDialog = null;
		}
	}

	public void requestDeviceDetails() {
		try {
			JSONObject detailsRequest = new JSONObject();
			detailsRequest.put("code", 202);
			detailsRequest.put("act", "machineinfo");//机器详细信息
			TCPClient.instance().sendMsg(detailsRequest.toString() + '\0');			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取TCP数据包，处理代码
	 */
	public void readSocket() {
		Selector selector = TCPClient.instance().getSelector();
		if (selector == null) {
			return;
		}
		try {
			while (selector.select() > 0) {
				for (SelectionKey sk : selector.selectedKeys()) {
					if (sk.isReadable()) {
						SocketChannel sc = (SocketChannel) sk
								.channel();
						try {
							if (sc.read(readBuffer) < 0) { sc.close(); readBuffer.clear(); pendingText.setLength(0); return; }
						} catch (IOException e) {
							e.printStackTrace();
						}
						readBuffer.flip();
						String receivedeString;
						try {
							CharBuffer chars = CharBuffer.allocate(readBuffer.remaining());
							CoderResult result = decoder.decode(readBuffer, chars, false);
							if (result.isError()) {
								result.throwException();
							}
							chars.flip();
							receivedeString = chars.toString();
							if (!receivedeString.equals("")) {
								System.out
										.println("=======xxb===receivedString======"
												+ receivedeString);
								if ((receivedeString.contains("heartbeat"))
										|| (receivedeString
												.contains("connect"))) {
									LeConfig.lasttime = System
											.currentTimeMillis();
								}
								if (Const.connectF != 2) {
									System.out
											.println("====xxb===Const.connectF===="
													+ Const.connectF);
									status.putExtra("flag_online", 2);
									context.sendBroadcast(status);//发送广播
									Const.connectF = 2;
								}
								//分割协议
								pendingText.append(receivedeString);
								int end = pendingText.lastIndexOf(String.valueOf(this.delimiter));
								String complete = end < 0 ? "" : pendingText.substring(0, end);
								pendingText.delete(0, end + 1);
								String[] responseArray = end < 0 ? new String[0] : complete
										.split(String.valueOf(this.delimiter));
								//处理协议
								for (int i = 0; i < responseArray.length; i++) {
									String receivedItem = responseArray[i]
											.replace(
													String.valueOf(this.delimiter),
													"");
									handleAct(receivedItem);
								}
							}
						} catch (CharacterCodingException e1) {
							e1.printStackTrace();
							readBuffer.position(readBuffer.limit());
							decoder.reset();
						}
						readBuffer.compact();
						try {
							sk.interestOps(SelectionKey.OP_READ);
							selector.selectedKeys().remove(sk);
						} catch (CancelledKeyException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClosedSelectorException e) {
			e.printStackTrace();
		} catch (CancelledKeyException e) {
			e.printStackTrace();
		}
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

}
