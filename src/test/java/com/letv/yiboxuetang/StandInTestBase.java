package com.letv.yiboxuetang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.socket.SocketInputThread;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.socket.TCPClient;

import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Starts the stand-in server on a free port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected StubServer server;

    @Before
    public void startStandIn() throws Exception {
        server = StubServer.start(0, 0);
        HttpUtils.API_URL = "http://127.0.0.1:" + server.httpPort();
        HttpUtils.HOST_API = HttpUtils.API_URL;
        HttpUtils.HOST_RESOURCE = HttpUtils.API_URL;
        LeConfig.resetValue();
        TCPClient.instance().closeTCPSocket();   // no link left from an earlier test
        LeConfig.isDeviceBinded = false;
        LeConfig.isInfoFilled = false;
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; requests run on background threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Another phone connects to the device as tel, again every second until the condition holds (until this phone's
     * own link is known to the device and it has reacted).
     */
    protected void anotherPhoneConnects(String tel, Callable<Boolean> condition) throws Exception {
        try (Socket other = new Socket("127.0.0.1", server.device().port())) {
            OutputStream out = other.getOutputStream();
            long[] sent = {0};
            waitFor(() -> {
                if (System.currentTimeMillis() - sent[0] > 1000) {
                    out.write(("{\"code\":202,\"act\":\"connect\",\"tel\":\"" + tel + "\"}\0").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    sent[0] = System.currentTimeMillis();
                }
                return condition.call();
            });
        }
    }

    /** Signs in through the login screen; returns it once it has finished or said why not. */
    protected LoginActivity signIn(String phone, String password) throws Exception {
        ShadowToast.reset();
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        tap(login.findViewById(R.id.loginRippleView));
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    /** Opens the socket link to the device, as the main screen does after login. */
    protected void link() throws Exception {
        SocketThreadManager.getInstance();
        waitFor(() -> TCPClient.instance().isConnect());
        SocketThreadManager.getInstance().requestConnectDevice();
        waitFor(() -> LeConfig.isDeviceConnect);
    }

    @After
    public void unlink() {
        SocketThreadManager.releaseInstance();
        SocketInputThread.kickOffline = false;
        LeConfig.isDeviceConnect = false;
    }

    /** Whether the page scrolls the view's top row of pixels, and then its bottom row, onto the screen. */
    protected static boolean reachable(View view) {
        Rect shown = new Rect();
        for (int y : new int[]{0, view.getHeight() - 1}) {
            view.requestRectangleOnScreen(new Rect(0, y, view.getWidth(), y + 1), true);
            if (!view.getLocalVisibleRect(shown) || y < shown.top || y >= shown.bottom) return false;
        }
        return true;
    }

    /** A finger tap, for views that act on touch rather than on click. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger drag on a pull-to-refresh layout, from fromY down (or up) to toY. */
    protected static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
