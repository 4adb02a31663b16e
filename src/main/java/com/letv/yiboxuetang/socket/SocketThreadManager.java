/*
 * Keeps one shared connection manager that turns JSON messages from the device into calls on
 * registered listeners and sends NUL-terminated JSON commands through TCPClient. handleAct picks a
 * branch by the numeric "code" field. Device replies under code 102 are then split by their "type"
 * field into play-state, machine-info, download and failure callbacks. Connection and version
 * results are written to static LeConfig flags that other code reads. The heartbeat and input
 * threads are built by the constructor, started once by getInstance, and stopped by stopThreads or
 * releaseInstance.
 */
package com.letv.yiboxuetang.socket;

import android.content.Intent;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketThreadManager
{
	/**
	 * Created on first getInstance and set back to null by releaseInstance, so the next
	 * getInstance builds a fresh manager with new threads.
	 */
	private static SocketThreadManager s_SocketManager = null;
	
	private String										TAG									= SocketThreadManager.class.getSimpleName();
	private SocketInputThread							mInputThread						= null;
	/**
	 * This class only ever sets it to true, in parseMachineInfo, so onUpgrade fires at most once
	 * per manager unless other code resets it.
	 */
	public boolean 										mDeviceHasUpgraded					= false;
	
	private SocketHeartThread							mHeartThread						= null;
	
	/**
	 * Listeners are told in the order they were added; setDeviceStateListener skips a listener
	 * that is already present.
	 */
	private List<DeviceStateListener>					mDeviceStateListeners				= new ArrayList<DeviceStateListener>();
	/**
	 * setDownloadStateListener does not check for duplicates, so a listener added twice gets every
	 * download event twice.
	 */
	private List<DownloadStateListener> 				mDownloadStateListener				= new ArrayList<DownloadStateListener>();
	private List<OnDataReceivedListener> 				mOnDataReceivedListener				= new ArrayList<OnDataReceivedListener>();
	/**
	 * Only builds the threads; getInstance starts them right after construction.
	 */
	private SocketThreadManager()
	{
		mHeartThread = new SocketHeartThread();
		mInputThread = new SocketInputThread();
	}
	/**
	 * 检查手机app是否与设备版本匹配。
	 * 终端设备版本应该大于等于201
	 */
	private void checkIfDeviceMatch( String nVersion) {
		try
		{
			// Drops every non-digit and reads what remains as one number: "V2.0.3" becomes 203 and
			// matches, "1.9" becomes 19 and does not. A version with no digits, or too many to fit
			// an int, throws NumberFormatException and leaves the flag as it was.
			int nver = Integer.valueOf(nVersion.replaceAll("\\D+",""));
			if(nver < 201)
			{
				LeConfig.isDeviceVersionMatch = false;
			}
			else
				LeConfig.isDeviceVersionMatch = true;
		}
		catch(NumberFormatException e)
		{
			return;
		}

	}

	/**
	 * A released manager is not reused: a new one is built with new threads, because a Java thread
	 * cannot be started a second time.
	 */
	public static SocketThreadManager getInstance()
	{
		if(s_SocketManager == null)
		{
			s_SocketManager = new SocketThreadManager();
			s_SocketManager.startThreads();
		}
		return s_SocketManager;
	}

	/**
	 * Null or any unknown string maps to PlayState.None rather than failing.
	 */
	private PlayState getPlayStateByString(String s)
	{
		if("playing".equals(s))
		{
			return PlayState.Playing;
		}
		else if("pause".equals(s))
		{
			return PlayState.Pause;
		}
		else if("stop".equals(s))
		{
			return PlayState.Stop;
		}
		else
		{
			return PlayState.None;
		}
	}

	/**
	 * 按code分发收到的socket指令
	 * @param json : 收到的指令
	 */
	private void handleAct(String json)
	{
		JSONObject result;
		try
		{
			// A message without "code", or with a null one, is dropped. Malformed JSON or a wrong
			// field type raises JSONException, which is caught and printed, and the message is
			// skipped.
			result = new JSONObject(json.toString());
			if(!result.isNull("code"))
			{
				switch(result.getInt("code"))
				{	//移动终端账号登录
					case -3:			//在另一台手机登陆这个账号
						// The input and heartbeat threads stop before the listeners hear of the
						// remote login. The TCP socket is left open; only releaseInstance closes
						// it.
						getInstance().stopThreads();
						if(getInstance().getDeviceStateListeners()!=null)
						{
							Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
							while(i.hasNext())
							{
								i.next().onRemoteLogin();
							}
						}
						break;
					case 100:			//消息回复+连接命令
						// A message with no "type" changes nothing. "connect" marks the device
						// connected, and any other type marks it disconnected.
						if(result.has("type"))
						{
							if("connect".equals(result.getString("type")))
							{
								// The flag is set before the listeners run, so they already see
								// the new state. The machine-info request that follows makes the
								// device answer through code 102 with type "machineinfo".
								LeConfig.isDeviceConnect = true;
								if(getInstance().getDeviceStateListeners()!=null)
								{
									Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
									while(i.hasNext())
									{
										i.next().onConnectionChanged(true);
									}
								}
								//连接建立的时候请求机器信息
								requestDeviceDetails();
							}
							else
							{
								LeConfig.isDeviceConnect = false;
								if(getInstance().getDeviceStateListeners()!=null)
								{
									Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
									while(i.hasNext())
									{
										i.next().onConnectionChanged(false);
									}
								}
								
							}
						}	
						break;
					case 102:			//设备返回。如当前播放状态信息
						if(result.has("data"))
						{
							parseDeviceActionResponse(result.getJSONObject("data"));
						}
						break;
					case 120:		//移动终端收到一段语音
						if(result.has("data"))
						{
							parseVoiceMessageResponse(result.getJSONObject("data"));
						}
						break;
					case 140:		// 获取设备是否在线
						// The length test is on the whole raw message. For example
						// {"code":140,"data":1} is 21 characters and is accepted, while a longer
						// reply is ignored. A non-integer "data" throws JSONException, which is
						// caught.
						if(!result.isNull("data") && json.toString().length() < 25)
						{
							LeConfig.isDeviceOnline = result.getInt("data");
							if(LeConfig.isDeviceOnline == 0)
							{
								LeXiaoXiaoBanApp.getInstance().getBaby();
								if(LeXiaoXiaoBanApp.getInstance().getUser_2() != null)
								{
								}
							}
						}
						break;
					case 200:		//连接相关的回复
						if(result.has("data"))
						{
							parseConnection(result.getJSONObject("data"));
						}
						break;
					case 210:		//心跳包
						if(result.has("data"))
						{
							// Gets the whole message, not its "data" object; the heartbeat is only
							// logged and changes no state.
							parseHeartbeat(result);
						}
						break;
					default:
						break;
				}
			}
		}
		catch(JSONException e)
		{	
			e.printStackTrace();
		}
	}
	/**
	 * Passes the raw device JSON to the listeners with MediaType.Collection, which is used for
	 * several content types. A VideoId of -1 is skipped. A missing PlayState throws and is caught,
	 * so no listener is called.
	 */
	private void parseCartoonInfo(JSONObject result)
	{	
		try 
		{	//VideoId为-1时忽略
			if(result.has("VideoId"))
			{
				if(result.getInt("VideoId") == -1)
					return;
			}
				
			String playState = result.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(getInstance().getDeviceStateListeners()!=null)
			{
				Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
				while(i.hasNext())
				{
					i.next().onPlayMedia(state, MediaType.Collection, result);
				}
			}
		} 
		catch (JSONException e) 
		{	
			e.printStackTrace();
		}
	}
	
	private void parseConnection(JSONObject json)	//socket连接建立后的回复
	{
		if(json.has("type"))
		{
			try 
			{
				json.getString("type");
			}
			catch (JSONException e)
			{	
				e.printStackTrace();
			}
		}
	}
	/**
	 * The "type" string picks the handler. Content types go to parseCartoonInfo, and "pre" or
	 * "next" tell listeners that skipping failed. A type not listed goes to parseOtherInfo, and a
	 * reply with no type at all goes to parseNoTypeInfo.
	 */
	private void parseDeviceActionResponse(JSONObject result) 
	{	//终端对app指令的回复
		if(result.has("type"))
		{
			try
			{
				String type = result.getString("type");
				if("cartoon".equals(type))
				{
					Log.e(TAG, "video data info from device===>"+result.toString());
					parseCartoonInfo(result);
				}
				else if("story".equals(type))
				{
					Log.e(TAG, "video data info from device===>"+result.toString());
					parseCartoonInfo(result);
				}
				else if("radio".equals(type))
				{
					Log.e(TAG, "video data info from device===>"+result.toString());
					parseCartoonInfo(result);
				}
				else if("dub".equals(type))
				{
					Log.e(TAG, "video data info from device===>"+result.toString());
					parseCartoonInfo(result);
				}
				else if("mine_story".equals(type))
				{
					Log.e(TAG, "video data info from device===>"+result.toString());
					parseCartoonInfo(result);
				}
				else if("book".equals(type))
				{
					Log.e(TAG, "video data info from device===>"+result.toString());
					parseCartoonInfo(result);
				}
				else if("education".equals(type))
				{
					Log.e(TAG, "video data info from device===>" + result.toString());
					parseCartoonInfo(result);
				}
				else if("machineinfo".equals(type))
				{
					Log.e(TAG, "machineinfo data info from device===>"+result.toString());
					parseMachineInfo(result);
				}
				else if("radio".equals(type))
				{
					Log.e(TAG, "radio data info from device===>"+result.toString());
					parseRadioInfo(result);
				}
				else if("pre".equals(type))
				{
					if(getInstance().getDeviceStateListeners()!=null)
					{
						Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
						while(i.hasNext())
						{
							i.next().onPlayPrevFailed();
						}
					}
				}
				else if("next".equals(type))
				{
					if(getInstance().getDeviceStateListeners()!=null)
					{
						Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
						while(i.hasNext())
						{
							i.next().onPlayNextFailed();
						}
					}
				}
				else if("downloadstate".equals(type))
				{
					parseDownloadStateInfo(result);
				}
				else if("getdownloadlist".equals(type))
				{
					parseDownloadListInfo(result);
				}
				else if("downloadsize".equals(type))
				{
					// A missing "size" is ignored; a non-integer size throws, and the catch below
					// skips the rest of the notification.
					if(result.has("size"))
					{
						if(getInstance().getDownloadStateListener()!=null)
						{
							Iterator<DownloadStateListener> i = getInstance().getDownloadStateListener().iterator();
							while(i.hasNext())
							{
								i.next().downLoadSize(result.getInt("size"));
							}
						}
					}
				}
				else
				{
					Log.e(TAG, "other data info from device===>"+result.toString());
					parseOtherInfo(result);
				}
			}
			catch(JSONException e)
			{	
				e.printStackTrace();
			}
		} 
		else
			parseNoTypeInfo(result);
	}

	private void parseDownloadListInfo(JSONObject json)
	{
		// The whole reply, including its "type" field, is handed to the serializer, and listeners
		// get whatever it returns.
		DownloadStateModel model = JsonSerializer.getInstance().deserialize(json.toString(), DownloadStateModel.class);
		if(getInstance().getDownloadStateListener()!=null)
		{
			Iterator<DownloadStateListener> i = getInstance().getDownloadStateListener().iterator();
			while(i.hasNext())
			{
				i.next().onDownloadList(model);
			}
		}
	}

	private void parseDownloadStateInfo(JSONObject json)
	{
		DownloadProgress model = JsonSerializer.getInstance().deserialize(json.toString(), DownloadProgress.class);
		if(getInstance().getDownloadStateListener()!=null)
		{
			Iterator<DownloadStateListener> i = getInstance().getDownloadStateListener().iterator();
			while(i.hasNext())
			{
				i.next().onDownloadState(model);
			}
		}
	}

	private void parseHeartbeat(JSONObject json) {
		if(json.has("type"))
		{
			try 
			{
				String type = json.getString("type");
				Log.e(TAG, "Heartbeat ====>"+type);
				
			} 
			catch (JSONException e) {	
				e.printStackTrace();
			}
		}
	}
	/**
	 * Machine info without an "update" field is ignored entirely.
	 */
	private void parseMachineInfo(JSONObject json)
	{	//只处理带update字段的机器信息
		if(json.has("update"))
		{
			SocketMachineInfo model = JsonSerializer.getInstance().deserialize(json.toString(), SocketMachineInfo.class);
			if(model != null)
			{
				if(getInstance().getDeviceStateListeners()!=null)
				{
					
					// The flag is set only after every listener has been called. A listener that
					// throws therefore leaves it false, and the next machine-info reply notifies
					// again.
					if(getInstance().mDeviceHasUpgraded == false)	//升级只通知一次
					{
						Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
						while(i.hasNext())
						{
							i.next().onUpgrade(model.update);
						}
						getInstance().mDeviceHasUpgraded = true;
					}
					
					if(getInstance().getDeviceStateListeners()!=null)
					{
						Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
						while(i.hasNext())
						{
							// Power is reported on every machine-info reply, unlike the one-time
							// upgrade notice.
							i.next().onPowerChanged(model.power);
						}
					}
				}
				// The broadcast goes out whenever deserialization gives a non-null model, even
				// with no registered listeners, so screens can follow device details without
				// registering here.
				Intent intent = new Intent("device.details.update.event");
				intent.putExtra("socketmachineinfo", model);
				LeXiaoXiaoBanApp.getAppContext().sendBroadcast(intent);
			}
			
		}
	}

	/**
	 * Same shape as parseCartoonInfo but with MediaType.NoType. It is used for replies with no
	 * "type" field and requires a "PlayState" field.
	 */
	private void parseNoTypeInfo(JSONObject result) 
	{	//没有type字段
		try 
		{
			String playState = result.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(getInstance().getDeviceStateListeners()!=null)
			{
				Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
				while(i.hasNext())
				{
					i.next().onPlayMedia(state, MediaType.NoType, result);
				}
			}
		} 
		catch (JSONException e) 
		{	
			e.printStackTrace();
		}
	}
	/**
	 * Handles any reply type not matched above and reports it as MediaType.OtherType, so listeners
	 * must check the JSON themselves.
	 */
	private void parseOtherInfo(JSONObject result) 
	{
		try 
		{
			String playState = result.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(getInstance().getDeviceStateListeners()!=null)
			{
				Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
				while(i.hasNext())
				{
					i.next().onPlayMedia(state, MediaType.OtherType, result);
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	private void parseRadioInfo(JSONObject result)
	{	
		try
		{
			String playState = result.getString("PlayState");
			PlayState state = getPlayStateByString(playState);
			if(getInstance().getDeviceStateListeners()!=null)
			{
				Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
				while(i.hasNext())
				{
					i.next().onPlayMedia(state, MediaType.Radio, result);
				}
			} 
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	private void parseVoiceMessageResponse(JSONObject result) 
	{	
		// The "stream" value is passed to listeners unchanged, and a reply without it is ignored.
		if(result.has("stream"))
		{
			try 
			{
				String stream = result.getString("stream");
				if(getInstance().getDeviceStateListeners()!=null)
				{
					Iterator<DeviceStateListener> i = getInstance().getDeviceStateListeners().iterator();
					while(i.hasNext())
					{
						i.next().onReceivedVoiceMessage(stream);
					}
				}
			} 
			catch (JSONException e) 
			{	
				e.printStackTrace();
			}
		}
	}
	/**
	 * Threads stop before the socket closes, then the singleton is cleared. Calling it again with
	 * no instance does nothing.
	 */
	public static void releaseInstance()
	{
		if(s_SocketManager != null)
		{
			s_SocketManager.stopThreads();
			TCPClient.instance().closeTCPSocket();
			s_SocketManager = null;
		}
	}
	public void disconnectOldConnectNew()
	{
		TCPClient.instance().disconnectOldConnectNew();
	}
	public List<DeviceStateListener> getDeviceStateListeners()
	{
		return mDeviceStateListeners;
	}
	public List<DownloadStateListener> getDownloadStateListener()
	{
		return mDownloadStateListener;
	}
	public List<OnDataReceivedListener> getOnDataReceivedListener()
	{
		return mOnDataReceivedListener;
	}

	public void removeDataReceivedListener(OnDataReceivedListener listener)
	{
		// Removes one matching entry; an absent listener is ignored.
		if(!mOnDataReceivedListener.isEmpty() && mOnDataReceivedListener.contains(listener))
			mOnDataReceivedListener.remove(listener);
	}
	public void removeDeviceStateListener(DeviceStateListener listener)
	{
		if(!mDeviceStateListeners.isEmpty() && mDeviceStateListeners.contains(listener))
			mDeviceStateListeners.remove(listener);
	}
	public void removeDownloadStateListener(DownloadStateListener listener)
	{
		mDownloadStateListener.remove(listener);
	}
	public void requestConnectDevice()
	{
		// Falls back to the stored user when the app has none in memory. With no user at all,
		// nothing is sent and no error is raised.
		LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if(user == null)
			user = Tools.restoreLeUser();
		if(user == null)
			return;

		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("code", 202);
			jsonObject.put("act", "connect");
			jsonObject.put("tel", user.id);
			// Every command sent from this class ends its JSON with a NUL character, so new
			// commands should keep that ending. For example {"code":202,"act":"connect","tel":...}
			// followed by '\0'.
			String message = jsonObject.toString() + '\0';
			TCPClient.instance().sendMsg(message);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Sends code 202 with act "machineinfo". The device's answer arrives as code 102, type
	 * "machineinfo", and is handled by parseMachineInfo.
	 */
	public void requestDeviceDetails()
	{	// {"code":202,"act":'machineinfo'}
		// get power, state, upgrade.
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("code", 202);
			jsonObject.put("act", "machineinfo");
			String message = jsonObject.toString() + '\0';
			TCPClient.instance().sendMsg(message);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	public void send(String message)
	{
		try
		{
			// Removes every backslash before sending, for example {"path":"a\/b"} goes out as
			// {"path":"a/b"}. The NUL ending is then added as in the other commands.
			String message1 = message.replace("\\", "");
			message1 = message1 + '\0';
			TCPClient.instance().sendMsg(message1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Duplicates are skipped, so registering the same listener again has no effect.
	 */
	public void setDataReceivedListener(OnDataReceivedListener listener)
	{
		if(!mOnDataReceivedListener.contains(listener))
			mOnDataReceivedListener.add(listener);
	}
	public void setDeviceStateListener(DeviceStateListener listener)
	{
		if(!mDeviceStateListeners.contains(listener))
			mDeviceStateListeners.add(listener);
	}
	public void setDownloadStateListener(DownloadStateListener listener)
	{
		mDownloadStateListener.add(listener);
	}
	/**
	 * The heartbeat thread starts first, then the input thread, whose run flag is raised right
	 * after its start. getInstance calls this once for each new manager.
	 */
	public void startThreads()
	{
		mHeartThread.start();
		mInputThread.start();
		mInputThread.setStart(true);
	}
	/**
	 * Stops the heartbeat thread, lowers the input thread's run flag, then interrupts it.
	 * Exceptions from the interrupt are swallowed so shutdown continues.
	 */
	public void stopThreads()
	{
		mHeartThread.stopThread();
		mInputThread.setStart(false);
		try{
			// interrupt wakes the input thread from select(), and with setStart(false) its loop
			// ends. (stop() is refused on Android and, on a JVM, would end the input thread itself
			// in the middle of handling a kick.)
			mInputThread.interrupt();
		}catch(UnsupportedOperationException e){
		}catch(Exception e){
		}
	}

}
