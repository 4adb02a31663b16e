/*
 * Robolectric tests of the device features. The app talks to the device in two ways: HTTP
 * operations sent through deviceOp, and the socket link opened by link(). The device returned by
 * device() exposes the state the app's commands change, such as volume, play state, timer minutes,
 * light, SSID and power. Tests therefore act through the real screens and then wait until that
 * state or the screen text changes. Some tests reach the device over IM instead of the socket, or
 * bind a freshly registered account. The static Const.connectF is zeroed after every test.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.BreathLightActivity;
import com.letv.yiboxuetang.activity.ConnectWifiActivity2;
import com.letv.yiboxuetang.activity.DevicePropertyActivity;
import com.letv.yiboxuetang.activity.FillInfoPopupActivity;
import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.activity.XZTranslateActivity;
import com.letv.yiboxuetang.service.CountDownService;
import com.letv.yiboxuetang.socket.Const;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.socket.TCPClient;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.HSeekBar;
import com.letv.yiboxuetang.view.MusicPlayView;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.letv.yiboxuetang.widget.CustomOneBtnDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.DeviceStandIn;

public class DeviceTest extends StandInTestBase {

    /**
     * Const.connectF is static and survives between tests, so it is zeroed here to keep one test's
     * value out of the next.
     */
    @After
    public void offline() {
        Const.connectF = 0;
    }

    private DeviceStandIn device() {
        return server.device();
    }

    /** Signs in and opens the socket link to the device, as the main screen does after login. */
    private void signInAndLink() throws Exception {
        signIn(PHONE, PASSWORD);
        link();
    }

    /**
     * Sends a GET to the device operation endpoint with the stored user's sno plus alternating
     * key/value arguments. For example, deviceOp("act", "volume", "volume", "50") adds act=volume
     * and volume=50. An odd number of arguments throws ArrayIndexOutOfBoundsException at the last
     * key.
     */
    private ResponseResult deviceOp(String... kv) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sno", Tools.restoreLeUser().sno);
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", params, "GET");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Records the extras of each matching broadcast as text, for example one containing
     * flag_online=2, so assertions can match substrings. Only broadcasts sent after the call are
     * collected, so it must be registered before the event.
     */
    private static List<String> received(String action) {
        final List<String> got = new ArrayList<String>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(String.valueOf(intent.getExtras()));
            }
        }, new IntentFilter(action));
        return got;
    }

    /**
     * Accepts the newest dialog by clicking its positive button; used after taps that ask for
     * confirmation.
     */
    private static void confirm() {
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void thePanelShowsTheDeviceAndItsButtonsChangeWhatItPlaysAndItsVolume() throws Exception {
        ShadowChoreographer.setPaused(true);   // no animation frames: the panel's record spins 10000 turns
        // Registered before linking, so the connect-status broadcast sent when the link comes up
        // is captured; its first entry reports flag_online=2.
        List<String> online = received("hk.com.dycx.intent.action.DEVICE_CONNECT_STATUS");
        signInAndLink();
        final DevicePropertyActivity panel = Robolectric.setupActivity(DevicePropertyActivity.class);
        // Waits until the storage field shows a used/total pair with a slash before reading the
        // other status fields.
        waitFor(() -> text(panel, R.id.storageTextView).contains("/"));
        assertEquals("当前版本: 2.0.1", text(panel, R.id.currentVersionTextView));
        assertEquals(device().mac, text(panel, R.id.macIdTextView));
        assertEquals("80%", text(panel, R.id.powerTextView));
        assertEquals("设备已连接", text(panel, R.id.wifiStateTv));
        assertTrue(online.get(0).contains("flag_online=2"));

        // The play command goes in over HTTP, but the panel learns of it from the device, and
        // shows it by putting the music view into play state.
        assertTrue(deviceOp("act", "play", "op", "cartoon", "id", "7", "ptype", "3").isSuccess());
        final MusicPlayView playing = panel.findViewById(R.id.layout_media_play_view);
        waitFor(playing::isPlay);
        panel.findViewById(R.id.play).performClick();
        // Each button tap travels to the device, so the waits poll the device's own state: first
        // paused, then the next track with order id 2.
        waitFor(() -> "pause".equals(device().playing.get("PlayState").getAsString()));
        panel.findViewById(R.id.nextbtn).performClick();
        waitFor(() -> device().playing.get("orderid").getAsInt() == 2);

        panel.findViewById(R.id.vol_down).performClick();
        // The waits look for the exact levels the device reaches, 0 after volume down and 15 after
        // volume up.
        waitFor(() -> device().volume == 0);
        panel.findViewById(R.id.vol_up).performClick();
        waitFor(() -> device().volume == 15);
    }

    @Test
    public void aPlayStateLongerThanOneReadReachesThePanelWhole() throws Exception {
        signInAndLink();
        DevicePropertyActivity panel = Robolectric.setupActivity(DevicePropertyActivity.class);
        // The play type begins with game and is padded to thousands of characters, so the panel
        // must reassemble a message that spans several reads before it can map the type to a
        // title.
        StringBuilder type = new StringBuilder("game");
        for (int i = 0; i < 2000; i++) type.append("故事");   // the message runs to over 20000 bytes
        assertTrue(deviceOp("act", "play", "op", "cartoon", "id", "7", "type", type.toString()).isSuccess());
        // The game title appears only if the whole message was received and handled as one.
        waitFor(() -> "互动游戏".equals(text(panel, R.id.tv_title)));
    }

    @Test
    public void theTimerPowerOffAndFactoryResetGoToTheDevice() throws Exception {
        signInAndLink();
        DevicePropertyActivity panel = Robolectric.setupActivity(DevicePropertyActivity.class);
        HSeekBar timer = panel.findViewById(R.id.countDownView);
        // Setting progress alone sends nothing. The command goes out when the seek bar listener
        // gets onStopTrackingTouch, which is called here directly as if the finger lifted.
        timer.setProgress(30);
        SeekBar.OnSeekBarChangeListener l = shadowOf(timer).getOnSeekBarChangeListener();
        l.onStopTrackingTouch(timer);
        waitFor(() -> device().timerMinutes == 30);
        // Besides reaching the device, the 30 minutes are saved in the TimeLeft preferences and
        // CountDownService is started.
        waitFor(() -> panel.getSharedPreferences("TimeLeft", 0).getInt("timeleft", 0) == 30);
        assertEquals(CountDownService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Moving the volume to 3 first makes the factory reset visible, as a change back to 8.
        device().volume = 3;
        panel.findViewById(R.id.recoveryRelativeLayout).performClick();
        confirm();
        waitFor(() -> device().volume == 8);
        panel.findViewById(R.id.shutdownRelativeLayout).performClick();
        confirm();
        waitFor(() -> !device().on);
        // Once the device is off, a later HTTP operation gets the offline message in its data.
        assertEquals("设备不在线", deviceOp("act", "volume", "op", "control", "volume", "50").data);
    }

    @Test
    public void theCountdownServiceBroadcastsTheSecondsLeft() throws Exception {
        List<String> ticks = received(CountDownService.COUNTDOWN_BR);
        // Started with 3000 ms. The second broadcast must report 2 seconds remaining and
        // total_millis=3, and the assertion message prints that broadcast if it fails.
        Robolectric.buildService(CountDownService.class,
                new Intent().putExtra(CountDownService.TOTAL_MILLIS, 3000L)).create().startCommand(0, 1);
        waitFor(() -> ticks.size() > 1);
        assertTrue(ticks.get(1), ticks.get(1).contains("remainning_seconds=2") && ticks.get(1).contains("total_millis=3"));
    }

    @Test
    public void aSecondStartRunsItsWholeCountdown() throws Exception {
        List<String> ticks = received(CountDownService.COUNTDOWN_BR);
        // Two starts on the same service instance, first 3000 ms and then 10000 ms. Seeing 5
        // seconds remaining proves the longer countdown runs, since a 3 s countdown can never
        // report 5. The service must also not stop itself when the first countdown would have
        // ended.
        CountDownService service = Robolectric.buildService(CountDownService.class,
                new Intent().putExtra(CountDownService.TOTAL_MILLIS, 3000L)).create().startCommand(0, 1)
                .withIntent(new Intent().putExtra(CountDownService.TOTAL_MILLIS, 10000L)).startCommand(0, 2).get();
        waitFor(() -> ticks.toString().contains("remainning_seconds=5"));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anUpgradeCheckComparesWithTheNewestVersion() throws Exception {
        signInAndLink();
        DevicePropertyActivity panel = Robolectric.setupActivity(DevicePropertyActivity.class);
        // Waits for the panel to show the device's version 2.0.1; the upgrade dialog then names
        // the newer version to install on the device.
        waitFor(() -> text(panel, R.id.currentVersionTextView).contains("2.0.1"));
        panel.findViewById(R.id.upgradeDeviceRelativeLayout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomCommonDialog);
        assertEquals("最新设备版本号:Xiaoxiaoban-V2.0.2,请在设备上更新",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void thePanelLeadsToWifiAndTheLight() throws Exception {
        signInAndLink();
        DevicePropertyActivity panel = Robolectric.setupActivity(DevicePropertyActivity.class);
        panel.findViewById(R.id.connect2WifiLayout).performClick();
        Intent wifi = shadowOf(panel).getNextStartedActivity();
        assertEquals(ConnectWifiActivity2.class.getName(), wifi.getComponent().getClassName());
        // The Wi-Fi screen is told it was opened from the panel;
        // bindingAgainFromThePanelJustGoesBack depends on this extra.
        assertEquals("DevicePropertyActivity", wifi.getStringExtra("fromPage"));
        panel.findViewById(R.id.breath_light_layout).performClick();
        assertEquals(BreathLightActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLightsDiscRingAndSwitchAnswerTouchesWithColourBrightnessAndOff() throws Exception {
        signInAndLink();
        BreathLightActivity light = Robolectric.setupActivity(BreathLightActivity.class);
        ViewGroup screen = (ViewGroup) light.findViewById(R.id.light_switch).getParent();
        float r = screen.getWidth() / 1080f;   // the views are drawn for a screen 1080 pixels wide
        touch(screen, 100 * r, 180, 180);      // the colour disc, left of its centre
        waitFor(() -> "#00FFFF".equals(device().lightColor));
        touch(screen, 525 * r, 40, 60);        // the brightness knob, from 40° to 60° of its 26°..69° ring
        waitFor(() -> device().brightness == 79);
        touch(screen, 524 * r, 225, 225);      // the on/off arc
        waitFor(() -> !device().lightOpen);
    }

    /** A finger put down at distance d and angle a (degrees, clockwise) from the screen's centre, moved to angle b, lifted. */
    private static void touch(ViewGroup screen, double d, double a, double b) {
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at angle a; the move and the lift are both at angle b, 50 ms apart,
        // all sharing down time t.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The point is the centre plus d times (cos, sin) of the angle. Screen y grows
            // downward, so larger angles turn clockwise. For example, d = 100 and a = 180 puts the
            // finger 100 px left of the centre.
            double angle = Math.toRadians(i == 0 ? a : b);
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], screen.getWidth() / 2f
                    + (float) (d * Math.cos(angle)), screen.getHeight() / 2f + (float) (d * Math.sin(angle)), 0));
        }
    }

    @Test
    public void aDeviceThatIsOffIsReportedOffline() throws Exception {
        // Turning the device off before sign-in means no link can be made, and every operation is
        // answered as offline.
        device().on = false;
        signIn(PHONE, PASSWORD);
        assertEquals("设备不在线", deviceOp("act", "play", "op", "cartoon", "id", "7").data);
        DevicePropertyActivity panel = Robolectric.setupActivity(DevicePropertyActivity.class);
        // The panel opens in the disconnected state, and a control tap is answered with the
        // offline toast.
        assertEquals("设备未连接", text(panel, R.id.wifiStateTv));
        panel.findViewById(R.id.vol_down).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushTheDeviceCannotPlayRaisesOneOfflineNotice() throws Exception {
        signInAndLink();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A play command with only an op fails, and the failure raises a notification with the
        // offline title.
        assertFalse(deviceOp("act", "play", "op", "cartoon").isSuccess());
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("设备掉线？", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        // After the first notice is cleared, a second failing push followed by a reconnect on the
        // same link must raise nothing. The looper is idled so that any posted notice would
        // already have appeared.
        nm.cancelAll();
        assertFalse(deviceOp("act", "play", "op", "radio").isSuccess());
        SocketThreadManager.getInstance().requestConnectDevice();   // answered after the failure, on the same link
        waitFor(() -> LeConfig.isDeviceConnect);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("no second notice", shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** Another phone connects to the device as tel: this one shows the notice and goes back to login. */
    private void anotherPhoneSignsThisOneOut(String tel, String notice) throws Exception {
        // Clears dialogs from a previous round, so the wait below sees only this round's notice.
        ShadowDialog.reset();
        signInAndLink();
        Robolectric.setupActivity(DevicePropertyActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the panel's own connects
        SocketThreadManager.getInstance().requestConnectDevice();   // this phone tells the device who it is
        waitFor(() -> device().linked(PHONE));
        // The second phone connects as tel; the wait ends when a one-button dialog appears on this
        // phone, and its message must contain the expected notice.
        anotherPhoneConnects(tel, () -> ShadowDialog.getLatestDialog() instanceof CustomOneBtnDialog);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()
                .contains(notice));
        confirm();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(LeConfig.isLogin);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherPhoneOnTheSameAccountOrAnotherRelativeSignsThisOneOut() throws Exception {
        // Gives this phone a fixed ANDROID_ID before the case where the other phone uses the same
        // account.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
        anotherPhoneSignsThisOneOut(PHONE, "您的帐号已经在其它手机登录");
        // Being signed out also drops this phone's socket; unlink then resets the link before the
        // round with a different account.
        assertFalse(TCPClient.instance().isConnect());
        unlink();
        anotherPhoneSignsThisOneOut("13900000009", "其他亲友正在连接");
    }

    @Test
    public void theDeviceTranslatesWhatItHearsOverTheSocket() throws Exception {
        signInAndLink();
        XZTranslateActivity screen = Robolectric.setupActivity(XZTranslateActivity.class);
        // The answer arrives over the socket link opened above, and the English text is the last
        // field waited on.
        waitFor(() -> text(screen, R.id.tv_engstr).length() > 0);
        assertEquals("你好", text(screen, R.id.tv_chstr));
        assertEquals("hello", text(screen, R.id.tv_engstr));
        waitFor(() -> device().lastClip != null);
        // Afterwards the device is asked to play the word's audio from the dictionary URL built on
        // HOST_API.
        assertEquals(HttpUtils.HOST_API + "/dictvoice?le=eng&audio=hello", device().lastClip);
        ListView pairs = (ListView) screen.findViewById(R.id.list_bwbd);    // each pair stays listed
        View row = pairs.getAdapter().getView(0, null, pairs);
        assertEquals("hello", ((TextView) row.findViewById(R.id.tv_answer2222)).getText().toString());
    }

    @Test
    public void theImLinkCarriesTheDevicesAnswers() throws Exception {
        signIn(PHONE, PASSWORD);
        // With marker set to 1 and no socket link opened, the translation below has to arrive over
        // IM.
        LeConfig.marker = 1;
        Robolectric.setupActivity(DevicePropertyActivity.class);   // logs in to IM
        waitFor(() -> LeXiaoXiaoBanApp.getInstance().getImHelper().isLogin());
        XZTranslateActivity screen = Robolectric.setupActivity(XZTranslateActivity.class);
        waitFor(() -> text(screen, R.id.tv_engstr).length() > 0);
        assertEquals("你好", text(screen, R.id.tv_chstr));
        assertEquals("hello", text(screen, R.id.tv_engstr));
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the answer's delivery is done: listed once
        // Exactly one row is expected: delivering the same answer twice would list the pair twice.
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_bwbd)).getAdapter().getCount());
        assertTrue(deviceOp("act", "play", "op", "cartoon", "id", "9", "mode", "im").isSuccess());
    }

    @Test
    public void aNewAccountBindsTheDeviceAndReachesTheMainScreen() throws Exception {
        // Registers a fresh account directly through the encrypted HTTP calls, first requesting a
        // type 2 code and then registering with it, so the account has no device bound.
        String phone = "13900000005";
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("mobile", phone);
        p.put("type", "2");
        HttpUtils.startRequestEncrypt(HttpUtils.API_URL + "/api/2.0/member/code_encrypt", p, "POST");
        p.put("password", "abcdef");
        p.put("code", server.lastCode(phone));
        HttpUtils.startRequestEncrypt(HttpUtils.API_URL + "/api/2.0/member/register_encrypt", p, "POST");
        signIn(phone, "abcdef");
        List<String> bound = received("bindNewDeviceSuccess");

        // Points the app's file port at the device's port, so the Wi-Fi setup sends to it.
        LeConfig.FILE_PORT = device().port();
        ConnectWifiActivity2 wifi = Robolectric.setupActivity(ConnectWifiActivity2.class);
        wifi.findViewById(R.id.btn_connect).performClick();
        // An empty SSID is refused with a toast, and the screen stays open.
        assertEquals("请输入Wi-Fi名称", ShadowToast.getTextOfLatestToast());
        ((EditText) wifi.findViewById(R.id.wifi_ssid)).setText("home");
        ((EditText) wifi.findViewById(R.id.wifi_password)).setText("secret");
        wifi.findViewById(R.id.btn_connect).performClick();
        waitFor(wifi::isFinishing);
        // Drains the main-thread work that follows binding, so the flags and the broadcast are
        // settled before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("home", device().ssid);
        assertTrue(LeConfig.isDeviceBinded);
        // Binding must fire bindNewDeviceSuccess exactly once, and must store the device's MAC and
        // port in LeConfig.
        assertEquals(1, bound.size());
        assertEquals(device().mac, LeConfig.MAC_ID);
        assertEquals(device().port(), LeConfig.FILE_PORT);
        Intent next = shadowOf(wifi).getNextStartedActivity();
        // A new binding continues to profile entry, and fromPage names the bind step.
        assertEquals(FillInfoPopupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("fromPage").contains("BindDeviceActivity"));

        FillInfoPopupActivity info = Robolectric.buildActivity(FillInfoPopupActivity.class, next).setup().get();
        // Waits until loading has finished and the birth field has been prefilled, so the values
        // typed next are not overwritten.
        waitFor(() -> !info.isShowLoading() && ((TextView) info.findViewById(R.id.textview_birth)).length() > 0);
        ((EditText) info.findViewById(R.id.edittext_babyname)).setText("小红");
        ((TextView) info.findViewById(R.id.textview_birth)).setText("2020-01-01");
        ((EditText) info.findViewById(R.id.parent_nickname_edit)).setText("红妈");
        ((TextView) info.findViewById(R.id.tv_ch)).setText("妈妈");
        info.findViewById(R.id.click).performClick();
        waitFor(info::isFinishing);
        assertEquals(TabLessActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingAgainFromThePanelJustGoesBack() throws Exception {
        signIn(PHONE, PASSWORD);
        // Clears earlier launches, so the null check below sees only what the Wi-Fi screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LeConfig.FILE_PORT = device().port();
        ConnectWifiActivity2 wifi = Robolectric.buildActivity(ConnectWifiActivity2.class,
                new Intent().putExtra("fromPage", "DevicePropertyActivity")).setup().get();
        ((EditText) wifi.findViewById(R.id.wifi_ssid)).setText("office");
        wifi.findViewById(R.id.btn_connect).performClick();
        waitFor(wifi::isFinishing);
        // Opened from the panel, the Wi-Fi screen just finishes without starting another screen,
        // and the device still receives the new SSID even though no password was typed.
        assertEquals(null, shadowOf(wifi).getNextStartedActivity());
        assertEquals("office", device().ssid);
    }
}
