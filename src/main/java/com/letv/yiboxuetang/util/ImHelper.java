/*
 * Links the app to a paired device through the TIM instant-messaging SDK: it logs a user in, opens
 * a one-to-one conversation with the device id, sends JSON text commands, and turns incoming JSON
 * text into listener callbacks and global LeConfig flags. The call order matters: init stores the
 * credentials and creates both listener lists, login then connects to the current baby's id and
 * sends an app/connect handshake, and setOnDataReceivedListener installs the connection and
 * message listeners. Incoming text passes a sender filter on curMac, is routed by its "code" and
 * "act" fields, and device status payloads go through parseDeviceActionResponse into per-type
 * parsers. Forced-offline and connection-switched events reset the login flags and show a dialog
 * whose dismissal restarts LoginActivity in a fresh task.
 */
package com.letv.yiboxuetang.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.SocketMachineInfo;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.widget.CustomOneBtnDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImHelper {
    private static final String TAG = ImHelper.class.getSimpleName();
    /**
     * Credentials from init, read only by login; the app id is passed to the SDK both as an int
     * and as its decimal string.
     */
    private int mSdkAppId;
    private int mAccountType;
    private String mIdentifier;
    private String mUserSig;
    /**
     * Target of every send; stays null until connect runs, and send then logs and drops the
     * message without any callback.
     */
    private TIMConversation mSendConversation;
    /**
     * Both lists are created in init and are null before it, so the add and remove methods below
     * need init to have run first.
     */
    private List<OnDataReceivedListener> mOnDataReceivedListener;
    private List<DeviceStateListener> mDeviceStateListener;
    private TIMMessageListener mMessageListener;
    /**
     * Public and assigned directly by callers; while it is null, login and send results are only
     * logged.
     */
    public OnIMCallbackListener mOnIMCallbackListener;
    /**
     * One-shot flag, so onUpgrade reaches listeners at most once per ImHelper instance while power
     * changes are reported on every machine-info message.
     */
    boolean mDeviceHasUpgraded = false;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object; its queue
     * is cleared on each accepted text message and on logout.
     */
    private Handler mHandler = new Handler();
    /**
     * Sender filter for incoming messages: empty accepts every sender, otherwise a sender id must
     * contain this value. It is refreshed from the baby's id or the user's machine id.
     */
    String curMac;

    /**
     * Replaces any earlier conversation, so later sends go only to the newest target id.
     */
    public void connect(String target) {
        mSendConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, target);
    }

    public interface OnIMCallbackListener {
        void onIMLoginSuccess();
        void onIMLoginError(int err_code, String err_msg);
        void onIMSendSuccess();
        void onIMSendError(int code, String desc);
    }

    /**
     * Must run before any other method here, since it creates the listener lists and holds the
     * values login needs; calling it again replaces both lists and drops every registered
     * listener.
     */
    public void init(Context context, int accountType, int sdkAppId, String identifier, String userSig) {
        TIMManager.getInstance().init(context);
        mAccountType = accountType;
        mSdkAppId = sdkAppId;
        mIdentifier = identifier;
        mUserSig = userSig;
        mOnDataReceivedListener = new ArrayList<OnDataReceivedListener>();
        mDeviceStateListener = new ArrayList<DeviceStateListener>();

        // Replaces any earlier user-status listener; a forced offline broadcasts the logout
        // action, clears all five login and device flags and asks the user to sign in again.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Intent intent2 = new Intent("com.letv.xiaoxiaoban.activity.logout");
                LeXiaoXiaoBanApp.getAppContext().sendBroadcast(intent2);

                LeConfig.isLogin = false;
                LeConfig.isDeviceActivated = false;
                LeConfig.isDeviceBinded = false;
                LeConfig.isInfoFilled = false;
                LeConfig.isDeviceConnect = false;

                // With no foreground activity no dialog is shown and no redirect to login happens,
                // though the broadcast and flag reset above have already run.
                Activity top = AppManager.getAppManager().currentActivity();
                if (top == null) {
                    return;
                }
                final CustomOneBtnDialog dialog = new CustomOneBtnDialog.Builder(top).setTitle("下线通知")
                        .setMessage("您的帐号已经在其它手机登录！如非本人操作，则密码可能已经泄露，建议修改密码后再重新登录。")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                // Dismissal opens LoginActivity from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also drops the existing back stack so the
                // user cannot navigate back into signed-in screens.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(LeXiaoXiaoBanApp.getAppContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        LeXiaoXiaoBanApp.getAppContext().startActivity(intent);
                    }
                });
                dialog.show();
            }

            @Override
            public void onUserSigExpired() {
                // 用户签名过期，需要重新生成userSig调用login接口再次登录
            }
        });
    }

    /**
     * True only when this helper has an identifier and the SDK's logged-in user equals it; for
     * example identifier "u1" with SDK user "u2" gives false, as does any state before init.
     */
    public boolean isLogin() {
        return Tools.isNotEmpty(mIdentifier) && Tools.isNotEmpty(TIMManager.getInstance().getLoginUser()) && TIMManager.getInstance().getLoginUser().equals(mIdentifier);
    }

    public boolean isTargetOnline(String target) {
        return false;
    }

    public void login() {
        // The TIMUser carries account type and app id as strings, for example account type 123
        // becomes "123".
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(mAccountType));
        user.setAppIdAt3rd(String.valueOf(mSdkAppId));
        user.setIdentifier(mIdentifier);
        TIMManager.getInstance().login(mSdkAppId, user, mUserSig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.e("IMMMM", i+s);
                if (mOnIMCallbackListener != null) {
                    mOnIMCallbackListener.onIMLoginError(i, s);
                }
            }

            @Override
            public void onSuccess() {
                Log.e("IMMMM", "00000000000");
                if (mOnIMCallbackListener != null) {
                    mOnIMCallbackListener.onIMLoginSuccess();
                }
                // After a successful login, a known baby opens the conversation and, when a user
                // is also known, sends {"code":"app","act":"connect","data":<user id>} as the
                // handshake; without a baby nothing is sent.
                LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
                if (baby != null) {
                    connect(baby.id);
                    LeUser u = LeXiaoXiaoBanApp.getInstance().getUser_2();
                    if (u != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", "app");
                            json.put("act", "connect");
                            json.put("data", u.id);

                            send(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // curMac prefers the user's machine id and falls back to the baby's id only when
                // that is empty, for example machine id "m1" wins over baby id "b1".
                if (LeXiaoXiaoBanApp.getInstance().getUser_2() != null && LeXiaoXiaoBanApp.getInstance().getUser_2().machine != null){
                    curMac = LeXiaoXiaoBanApp.getInstance().getUser_2().machine.id;
                }
                if (Tools.isEmpty(curMac) && LeXiaoXiaoBanApp.getInstance().getBaby() != null) {
                    curMac = LeXiaoXiaoBanApp.getInstance().getBaby().id;
                }
            }
        });
    }

    /**
     * Asks the SDK to log out asynchronously; failures are only logged and no listener is told.
     */
    public void logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                //错误码 code 和错误描述 desc，可用于定位请求失败原因
                //错误码 code 列表请参见错误码表
                Log.d(TAG, "logout failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {

            }
        });
        // Runs right away, before the logout result arrives, so pending handler work is dropped
        // either way.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Besides adding the listener, each call refreshes curMac, replaces the SDK connection
     * listener and installs the message listener on first use, so it also has to come after init.
     */
    public void setOnDataReceivedListener(OnDataReceivedListener onDataReceivedListener) {
        setDataReceivedListener(onDataReceivedListener);
        if (LeXiaoXiaoBanApp.getInstance().getBaby() != null) {
            curMac = LeXiaoXiaoBanApp.getInstance().getBaby().id;
        }
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int code, String desc) {
                // A lost connection marks the device as disconnected and notifies each
                // device-state listener in registration order.
                LeConfig.isDeviceConnect = false;

                if (mDeviceStateListener != null) {
                    for(DeviceStateListener listener:mDeviceStateListener) {
                        listener.onNetWorkDisconn();
                    }
                }
            }

            @Override
            public void onWifiNeedAuth(String name) {
            }
        });
        // The message listener is registered with the SDK only once, so every batch is parsed and
        // forwarded once however often this is called.
        if (mMessageListener == null) TIMManager.getInstance().addMessageListener(mMessageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                // curMac is refreshed for every batch so the filter follows whichever baby is
                // current at arrival time.
                if (LeXiaoXiaoBanApp.getInstance().getBaby() != null) {
                    curMac = LeXiaoXiaoBanApp.getInstance().getBaby().id;
                }
                for (int i = 0; i < list.size(); i++) {
                    TIMMessage msg = list.get(i);
                    for (int j = 0; j < msg.getElementCount(); j++) {
                        TIMElem elem = msg.getElement(j);
                        // && binds tighter than ||, so text passes when curMac is empty or the
                        // sender contains it; with curMac "abc", sender "dev_abc" passes and
                        // "dev_xyz" is skipped, as is every non-text element.
                        if (elem.getType() == TIMElemType.Text && (Tools.isEmpty(curMac) || Tools.isNotEmpty(curMac) && msg.getSender().contains(curMac))) {
                            String txt = (((TIMTextElem)elem).getText());
                            Log.e("superman@@", txt);
                            JSONObject json;

                            // Queued handler work is dropped before each accepted text message is
                            // handled.
                            mHandler.removeCallbacksAndMessages(null);

                            try {
                                json = new JSONObject(txt.toString());
                                // Matching uses contains, so any code holding "server" takes this
                                // branch; Device_Login resends the connect handshake, while
                                // Device_Logout and Device_APP_Connection_Switched only mark the
                                // device disconnected.
                                if (Tools.isNotEmpty(json) && !json.isNull("code") && json.getString("code").contains("server")) {
                                    String act = json.getString("act");
                                    if (Tools.isNotEmpty(act) && act.contains("Device_Login")) {
                                        JSONObject jo = new JSONObject();
                                        LeUser u = LeXiaoXiaoBanApp.getInstance().getUser_2();
                                        if (u != null) {
                                            try {
                                                jo.put("code", "app");
                                                jo.put("act", "connect");
                                                jo.put("data", u.id);

                                                send(jo.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (act.contains("Device_Logout")) {
                                        LeConfig.isDeviceConnect = false;
                                    } else if (act.contains("Device_APP_Connection_Switched")) {
                                        LeConfig.isDeviceConnect = false;
                                    }
                                } else if (Tools.isNotEmpty(json) && !json.isNull("code") && json.getString("code").contains("device")) {
                                    if (Tools.isNotEmpty(json) && !json.isNull("act")) {
                                        String act = json.getString("act");
                                        if (Tools.isNotEmpty(act)) {
                                            // "data" must be a JSON object; a string or number
                                            // there makes getJSONObject throw, which the outer
                                            // catch logs.
                                            if (act.contains("videostatu")) {
                                                // analyze all kinds of message
                                                if (!json.isNull("data")) {
                                                    JSONObject jo = json.getJSONObject("data");
                                                    parseDeviceActionResponse(jo);
                                                }
                                            } else if (act.contains("heart")) {
                                                // A heartbeat is the only message that marks the
                                                // device connected again.
                                                LeConfig.isDeviceConnect = true;
                                            } else if (act.contains("Device_APP_Connection_Switched")) {
                                                Intent intent2 = new Intent("com.letv.xiaoxiaoban.activity.logout");
                                                LeXiaoXiaoBanApp.getAppContext().sendBroadcast(intent2);

                                                LeConfig.isLogin = false;
                                                LeConfig.isDeviceActivated = false;
                                                LeConfig.isDeviceBinded = false;
                                                LeConfig.isInfoFilled = false;
                                                LeConfig.isDeviceConnect = false;

                                                Activity top = AppManager.getAppManager().currentActivity();
                                                if (top != null) {
                                                    final CustomOneBtnDialog dialog = new CustomOneBtnDialog.Builder(top).setTitle
                                                            ("下线通知")
                                                            .setMessage("您有其他亲友正在连接控制波比侠设备，请休息片刻。")
                                                            .setPositiveButton("确定",
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    }).create();
                                                    // Like the forced-offline dialog, this one is an
                                                    // ordinary application window of the top activity.
                                                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            Intent intent = new Intent(LeXiaoXiaoBanApp.getAppContext(), LoginActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            LeXiaoXiaoBanApp.getAppContext().startActivity(intent);
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            } else if (act.contains("bwbd")) {
                                                PlayState playState2 = PlayState.None;
                                                if(mDeviceStateListener != null) {
                                                    for (DeviceStateListener listener : mDeviceStateListener) {
                                                        listener.onPlayMedia(playState2, MediaType.OtherType, json);
                                                    }
                                                }
                                            } else if (act.contains("fanyi")) {
                                                PlayState playState2 = PlayState.None;
                                                if(mDeviceStateListener != null) {
                                                    for (DeviceStateListener listener : mDeviceStateListener) {
                                                        listener.onPlayMedia(playState2, MediaType.OtherType, json);
                                                    }
                                                }
                                            } else if (act.contains("chengyu")) {
                                                PlayState playState2 = PlayState.None;
                                                if(mDeviceStateListener != null) {
                                                    for (DeviceStateListener listener : mDeviceStateListener) {
                                                        listener.onPlayMedia(playState2, MediaType.OtherType, json);
                                                    }
                                                }
                                            } else if (act.contains("njjzw")) {
                                                PlayState playState2 = PlayState.None;
                                                if(mDeviceStateListener != null) {
                                                    for (DeviceStateListener listener : mDeviceStateListener) {
                                                        listener.onPlayMedia(playState2, MediaType.OtherType, json);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Every accepted text message is forwarded unchanged to each data
                            // listener, whether or not it was understood above; null entries are
                            // skipped.
                            for (OnDataReceivedListener listener : mOnDataReceivedListener) {
                                if (listener != null) {
                                    listener.onDataReceived(txt);
                                }
                            }
                        } else if (elem.getType() == TIMElemType.Image) {
                            // 忽略
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Dispatches a device status object on its "type" value: the media types listed first go to
     * parseCartoonInfo, machineinfo to parseMachineInfo, pre and next become failure callbacks,
     * and any unlisted type goes to parseOtherInfo. For example type "music" ends in onPlayMedia
     * with MediaType.OtherType, and an object without "type" goes to parseNoTypeInfo.
     */
    private void parseDeviceActionResponse(JSONObject json) {
        if (json.has("type")) {
            try {
                String type = json.getString("type");
                if ("cartoon".equals(type) || "story".equals(type) || "radio".equals(type) || "dub".equals(type) ||
                        "mine_story".equals(type) || "book".equals(type) || "education".equals(type)   ) { // 视频
                    Log.e(TAG, "video data info from device===>"+json.toString());
                    parseCartoonInfo(json);
                } else if ("machineinfo".equals(type)) {
                    Log.e(TAG, "machineinfo data info from device===>"+json.toString());
                    parseMachineInfo(json);
                } else if ("radio".equals(type)) {
                    Log.e(TAG, "radio data info from device===>"+json.toString());
                    parseRadioInfo(json);
                } else if ("pre".equals(type)) {
                    // A "pre" or "next" status is reported to listeners as a failed skip to the
                    // previous or next item.
                    if(mDeviceStateListener != null) {
                        for (DeviceStateListener listener : mDeviceStateListener) {
                            listener.onPlayPrevFailed();
                        }
                    }
                } else if ("next".equals(type)) {
                    if(mDeviceStateListener != null) {
                        for (DeviceStateListener listener : mDeviceStateListener) {
                            listener.onPlayNextFailed();
                        }
                    }
                } else if ("downloadstate".equals(type)) {
                } else if ("getdownloadlist".equals(type)) {
                } else if ("downloadsize".equals(type)) {
                    if (json.has("size")) {
                    }
                } else {// 音频||广播剧
                    Log.e(TAG, "other data info from device===>"+json.toString());
                    parseOtherInfo(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            parseNoTypeInfo(json);
        }
    }

    /**
     * Acts only when the object has an "update" key; the whole object is deserialized into
     * SocketMachineInfo and nothing happens when that returns null.
     */
    private void parseMachineInfo(JSONObject json) {
        if (json.has("update")) {
            SocketMachineInfo m = JsonSerializer.getInstance().deserialize(json.toString(), SocketMachineInfo.class);
            if (m != null) {
                if(mDeviceStateListener != null) {
                    if (!mDeviceHasUpgraded && mDeviceStateListener != null) {
                        for (DeviceStateListener listener : mDeviceStateListener) {
                            listener.onUpgrade(m.update);
                        }
                        // Set after the first upgrade notice so later machine-info messages skip
                        // onUpgrade.
                        mDeviceHasUpgraded = true;
                    }
                    if (mDeviceStateListener != null) {
                        for (DeviceStateListener listener : mDeviceStateListener) {
                            listener.onPowerChanged(m.power);
                        }
                    }
                }
                // The parsed info is also broadcast app-wide under the "socketmachineinfo" extra,
                // whether or not any device listener is registered.
                Intent intent = new Intent("device.details.update.event");
                intent.putExtra("socketmachineinfo", m);
                LeXiaoXiaoBanApp.getAppContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Needs a "PlayState" key; when it is missing, getString throws and no listener hears of the
     * message.
     */
    private void parseNoTypeInfo(JSONObject json) {
        try {
            String status = json.getString("PlayState");
            PlayState playState = getPlayStateByString(status);
            if(mDeviceStateListener != null) {
                for (DeviceStateListener listener : mDeviceStateListener) {
                    listener.onPlayMedia(playState, MediaType.NoType, json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as parseNoTypeInfo but tagged MediaType.OtherType; a missing "PlayState" again means no
     * callback.
     */
    private void parseOtherInfo(JSONObject json) {
        try {
            String status = json.getString("PlayState");
            PlayState playState = getPlayStateByString(status);
            if(mDeviceStateListener != null) {
                for (DeviceStateListener listener : mDeviceStateListener) {
                    listener.onPlayMedia(playState, MediaType.OtherType, json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other parsers, a missing "PlayState" is allowed here and reported as
     * PlayState.None with MediaType.Collection.
     */
    private void parseCartoonInfo(JSONObject json) {
        try {
            PlayState playState = PlayState.None;
            if (json.has("PlayState")) {
                String status = json.getString("PlayState");
                playState = getPlayStateByString(status);
            }
            // callback
            if(mDeviceStateListener != null) {
                for (DeviceStateListener listener : mDeviceStateListener) {
                    listener.onPlayMedia(playState, MediaType.Collection, json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports the status as MediaType.Radio; "PlayState" is required as in parseOtherInfo.
     */
    private void parseRadioInfo(JSONObject json) {
        try {
            String status = json.getString("PlayState");
            PlayState playState = getPlayStateByString(status);
            // callback
            if(mDeviceStateListener != null) {
                for (DeviceStateListener listener : mDeviceStateListener) {
                    listener.onPlayMedia(playState, MediaType.Radio, json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Exact, case-sensitive mapping: "playing", "pause" and "stop" map to their states, and
     * anything else, including "Playing" or null, gives PlayState.None.
     */
    private PlayState getPlayStateByString(String status) {
        PlayState playState = PlayState.None;
        if ("playing".equals(status)) { // 播放
            playState = PlayState.Playing;
        } else if ("pause".equals(status)) { // 暂停
            playState = PlayState.Pause;
        } else if ("stop".equals(status)) { // 停止
            playState = PlayState.Stop;
        }
        return playState;
    }

    /**
     * Duplicates are judged by equals, so adding the same listener twice keeps one entry and it is
     * called once per message.
     */
    public void setDataReceivedListener(OnDataReceivedListener onDataReceivedListener) {
        if (!mOnDataReceivedListener.contains(onDataReceivedListener)) {
            mOnDataReceivedListener.add(onDataReceivedListener);
        }
    }
    /**
     * Same duplicate rule as setDataReceivedListener; throws if init has not created the list.
     */
    public void setDeviceStateListener(DeviceStateListener listener) {
        if(!mDeviceStateListener.contains(listener)) {
            mDeviceStateListener.add(listener);
        }
    }

    /**
     * Also clears the SDK connection listener, so disconnect notices stop until
     * setOnDataReceivedListener runs again; the message listener stays registered.
     */
    public void removeDataReceivedListener(OnDataReceivedListener onDataReceivedListener) {
        if (mOnDataReceivedListener != null) {
            mOnDataReceivedListener.remove(onDataReceivedListener);
        }
        TIMManager.getInstance().setConnectionListener(null);
    }

    /**
     * Unlike removeDataReceivedListener there is no null check, so this throws before init.
     */
    public void removeDeviceStateListener(DeviceStateListener listener) {
        mDeviceStateListener.remove(listener);
    }

    /**
     * Wraps the string in a single text element and sends it as an online message on the current
     * conversation; for example send("{\"code\":\"app\"}") delivers that text unchanged.
     */
    public void send(String msg) {
        TIMMessage sendMsg = new TIMMessage();
        // 新建一个消息内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);

        //将elem添加到消息
        if (sendMsg.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
            return;
        }

        //发送消息
        if (null != mSendConversation) {
            // The result arrives asynchronously through this callback, which reports success or
            // the SDK's error code and description to mOnIMCallbackListener when one is set.
            mSendConversation.sendOnlineMessage(sendMsg, new TIMValueCallBack<TIMMessage> () {
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    //错误码 code 含义请参见错误码表
                    if (mOnIMCallbackListener != null) {
                        mOnIMCallbackListener.onIMSendError(code, desc);
                    }
                    Log.d(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    if (mOnIMCallbackListener != null) {
                        mOnIMCallbackListener.onIMSendSuccess();
                    }
                    Log.e(TAG, "SendMsg ok");
                }
            });
        } else {
            Log.d(TAG, "addElement failed");
        }

    }
}
