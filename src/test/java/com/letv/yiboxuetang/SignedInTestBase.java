package com.letv.yiboxuetang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashMap;

/** Signs the stand-in's account in through the login screen before each test. */
public abstract class SignedInTestBase extends StandInTestBase {

    /** The screen the sign-in opened. */
    protected Intent signedIn;

    @Before
    public void signIn() throws Exception {
        signedIn = shadowOf(signIn(PHONE, PASSWORD)).getNextStartedActivity();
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
