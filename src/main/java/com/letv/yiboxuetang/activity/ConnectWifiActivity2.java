/*
 * Binds a device in one background task. A UDP exchange with the device comes first; the
 * device/bind call is made only if the device answers with a macid. On success, onBound writes the
 * device into the app's user, into stored preferences and into LeConfig's shared static fields. It
 * then sends the bindNewDeviceSuccess broadcast and leaves the screen. Any failure toasts the
 * result text and keeps the form open for another try.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

/**
 * Binds a device: sends the Wi-Fi name and password to it (a UDP packet to the device_config_host
 * setting on LeConfig.FILE_PORT; it answers its macid), then binds it to the account with
 * device/bind. Then: back to the device panel (fromPage DevicePropertyActivity), the info form
 * (info not filled) or the main screen.
 */
public class ConnectWifiActivity2 extends BaseActivity implements View.OnClickListener {

    @InjectView(id = R.id.wifi_ssid)
    private EditText mSsid;
    @InjectView(id = R.id.wifi_password)
    private EditText mPassword;
    @InjectView(id = R.id.btn_connect, click = true)
    private Button mConnect;

    /**
     * Decides where onBound goes after binding. Only "DevicePropertyActivity" is compared.
     */
    private String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wifi);
        setTitle("连接Wi-Fi");
        fromPage = getIntent().getStringExtra("fromPage");
    }

    @Override
    public void onClick(View v) {
        final String ssid = mSsid.getText().toString().trim();
        final String password = mPassword.getText().toString();
        // Only the Wi-Fi name is required. An empty password is sent as it is.
        if (Tools.isEmpty(ssid)) {
            toastShow("请输入Wi-Fi名称");
            return;
        }
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                LeUser user = leUser();
                // The user's id is sent to the device in the tel field.
                String macid = sendWifi(ssid, password, user.id);
                if (macid == null) {
                    // A null macid covers a failed send, no reply within the socket timeout, and a
                    // reply without macid. All of these give this error.
                    return new ResponseResult(-1, "未找到设备，请确认设备已开机", -1);
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sno", user.sno);
                params.put("macid", macid);
                params.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/bind", params, "POST");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // A failed bind, or a body that does not deserialize, leaves the screen open with
                // a toast of the response text.
                LeMachine machine = result.isSuccess()
                        ? JsonSerializer.getInstance().deserialize(result.data, LeMachine.class) : null;
                if (machine == null) {
                    toastShow(result.data);
                    return;
                }
                onBound(machine);
            }
        }).execute();
    }

    private LeUser leUser() {
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        return user != null ? user : Tools.restoreLeUser();
    }

    /** Sends the Wi-Fi setup to the device and returns the macid it answers, or null. */
    private String sendWifi(String ssid, String password, String tel) {
        DatagramSocket socket = null;
        try {
            JSONObject wifi = new JSONObject();
            wifi.put("ssid", ssid);
            wifi.put("password", password);
            wifi.put("tel", tel);
            // The device receives UTF-8 JSON with ssid, password and tel.
            byte[] out = wifi.toString().getBytes("UTF-8");
            socket = new DatagramSocket();
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(out, out.length,
                    InetAddress.getByName(getString(R.string.device_config_host)), LeConfig.FILE_PORT));
            // Only the first 1024 bytes of a reply are read, and only reply.getLength() bytes of
            // that are decoded.
            byte[] in = new byte[1024];
            DatagramPacket reply = new DatagramPacket(in, in.length);
            socket.receive(reply);
            // optString with a null fallback returns null when the reply has no macid field.
            return new JSONObject(new String(in, 0, reply.getLength(), "UTF-8")).optString("macid", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The socket is closed on success, on timeout and on any other error.
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void onBound(LeMachine machine) {
        LeUser user = leUser();
        // The bound machine is stored in the app's memory and in preferences, so both user() style
        // lookups and Tools.restoreLeUser see it.
        user.machine = machine;
        LeXiaoXiaoBanApp.getInstance().setUser(user);
        LeXiaoXiaoBanApp.getInstance().setBaby(machine);
        Tools.saveLeUser(user);
        Tools.saveLeBaby(machine);
        if (Tools.isNotNullStr(machine.ip)) {
            // machine.ip is read as host:port. For example "h:9000" sets g_ServerIP to h and
            // FILE_PORT to 9000, which also changes the port a later sendWifi uses.
            String[] ip = machine.ip.split(":");
            LeConfig.g_ServerIP = ip[0];
            LeConfig.FILE_PORT = Integer.parseInt(ip[1]);
        }
        LeConfig.isDeviceBinded = true;
        LeConfig.MAC_ID = machine.id;
        LeConfig.marker = machine.marker;
        LeConfig.babyname = machine.name;
        // Info counts as filled only when both the user's nickname and the machine's name are
        // non-empty.
        LeConfig.isInfoFilled = Tools.isNotEmpty(user.nickname) && Tools.isNotEmpty(machine.name);
        // A device with no activate record counts as not activated.
        LeConfig.isDeviceActivated = machine.activate != null && !machine.activate.is_expired;
        sendBroadcast(new Intent("bindNewDeviceSuccess"));
        // Coming from the device panel, the screen only closes. With marker 2 the socket first
        // drops the old connection and connects anew.
        if ("DevicePropertyActivity".equals(fromPage)) {
            if (LeConfig.marker == 2) {
                SocketThreadManager.getInstance().disconnectOldConnectNew();
            }
        } else if (!LeConfig.isInfoFilled) {
            Intent it = new Intent(this, FillInfoPopupActivity.class);
            it.putExtra("fromPage", "BindDeviceActivity");
            startActivity(it);
        } else {
            Intent it = new Intent(this, TabLessActivity.class);
            // CLEAR_TOP returns to an existing main screen and closes the screens above it.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }
        // Every branch ends by closing this screen.
        finish();
    }
}
