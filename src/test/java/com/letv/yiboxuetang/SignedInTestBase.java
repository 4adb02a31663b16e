package com.letv.yiboxuetang;

import android.widget.EditText;

import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.socket.TCPClient;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** Signs the data file's account in through LoginActivity before each test. */
public abstract class SignedInTestBase extends StandInTestBase {

    protected LeUser user;

    @Before
    public void signIn() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_tel)).setText(PHONE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        tap(login.findViewById(R.id.loginRippleView));
        waitFor(login::isFinishing);
        user = Tools.restoreLeUser();
        while (shadowOf(login).getNextStartedActivity() != null) ;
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

    /** A request as the signed-in account (test set-up of what other screens store). */
    protected ResponseResult call(String method, String path, String... kv) {
        Map<String, String> p = new HashMap<>();
        p.put("sno", user.sno);
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/" + path, p, method);
    }
}
