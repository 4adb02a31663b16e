/*
 * Callbacks for remote device events: connection and battery changes, remote login, playback state
 * with its JSON payload, version checks, failed next or previous playback, upgrade codes, voice
 * messages and network loss.
 */
package com.letv.yiboxuetang.socket;

import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;

import org.json.JSONObject;

public interface DeviceStateListener
{
    void onConnectionChanged(boolean state); //连接状态改变

    void onPowerChanged(int pos);  //设备电量改变

    void onRemoteLogin(); //远程登陆

    void onPlayMedia(PlayState playState, MediaType type, JSONObject data);
    
    void onCheckDeviceVersion(String version);
    
    void onPlayNextFailed();
    
    void onPlayPrevFailed();
    
    void onUpgrade(int _code);
    
    void onReceivedVoiceMessage(String msg);

    /**
     * 网络故障提示框(弹框之前,客户端关掉之前)
     */
    void onNetWorkDisconn();

}
