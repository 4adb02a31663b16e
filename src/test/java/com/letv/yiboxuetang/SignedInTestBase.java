package com.letv.yiboxuetang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.socket.TCPClient;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Signs the stand-in's account in through the login screen before each test. */
public abstract class SignedInTestBase extends StandInTestBase {

    /** The screen the sign-in opened. */
    protected Intent signedIn;

    @Before
    public void signIn() throws Exception {
        ShadowToast.reset();
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_tel)).setText(PHONE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        tap(login.findViewById(R.id.loginRippleView));
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        signedIn = shadowOf(login).getNextStartedActivity();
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
        LeConfig.isDeviceConnect = false;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    /** Calls the stand-in as the signed-in user; kv are parameter names and values. */
    protected static ResponseResult api(String path, String method, String... kv) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sno", Tools.restoreLeUser().sno);
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/" + path, params, method);
    }

    protected static JSONArray array(String json) throws Exception {
        return new JSONArray(json);
    }
}
