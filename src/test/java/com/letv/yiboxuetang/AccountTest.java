/*
 * Robolectric tests of the account flows, driven through real screens: login, registration,
 * password reset, a session ended on the server, and JSON mapping onto the user model. The base
 * class supplies the server field, which answers HTTP calls and records the verification code sent
 * to each phone. It also supplies PHONE and PASSWORD for an account that already exists, plus
 * signIn and waitFor. Tests type into fields by view id, click buttons, then wait for the
 * asynchronous reply before checking toasts, finished screens, the next started activity, result
 * codes and the static LeConfig flags.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.ConnectWifiActivity2;
import com.letv.yiboxuetang.activity.GetLostPasswordActivity;
import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.activity.RegisterActivity;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.widget.CustomOneBtnDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class AccountTest extends StandInTestBase {

    /**
     * setText fires the field's text watchers, which is how the screens re-evaluate their button
     * enabling in these tests.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Consumes the next queued launch of that activity, so two calls in a row report two different
     * launches; it returns null when nothing was started.
     */
    private static String startedClass(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Types the phone, taps the code button, then polls until either the server holds a code for
     * the trimmed number or a toast exists. It returns that code, which is null when the request
     * was refused with a toast. A toast left over from an earlier step satisfies the wait at once.
     */
    private String requestCode(final Activity screen, int phoneField, String phone, int codeButton) throws Exception {
        type(screen, phoneField, phone);
        screen.findViewById(codeButton).performClick();
        waitFor(() -> server.lastCode(phone.trim()) != null || ShadowToast.getTextOfLatestToast() != null);
        return server.lastCode(phone.trim());
    }

    @Test
    public void loginPrefillsTheSavedAccountAndNeedsSixCharacters() {
        // Seeds the preferences LoginActivity reads at start, so the form arrives with the phone
        // filled in and the login button enabled.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.letv.xiaoxiaoban.user", Context.MODE_PRIVATE)
                .edit().putString("user_telephone", PHONE).putString("pwd", PASSWORD).commit();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.input_tel)).getText().toString());
        assertTrue(login.findViewById(R.id.login).isEnabled());
        // Five characters are below the six-character minimum, so both the button and its ripple
        // wrapper become disabled.
        type(login, R.id.input_password, "12345");
        assertFalse(login.findViewById(R.id.login).isEnabled());
        assertFalse(login.findViewById(R.id.loginRippleView).isEnabled());
    }

    @Test
    public void signingInStoresTheUserAndOpensTheMainScreen() throws Exception {
        // A one-element array lets the anonymous receiver set a flag that the test thread reads
        // afterwards.
        final boolean[] broadcast = {false};
        // Registered before signing in so that the login broadcast cannot be missed.
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new android.content.IntentFilter("com.letv.xiaoxiaoban.activity.login"));
        LoginActivity login = signIn(PHONE, PASSWORD);
        assertTrue(login.isFinishing());
        assertEquals(100001, shadowOf(login).getResultCode());
        assertEquals(TabLessActivity.class.getName(), startedClass(login));
        LeUser user = Tools.restoreLeUser();
        assertEquals(PHONE, user.id);
        assertTrue(Tools.isNotNullStr(user.sno));
        // The stored account is bound and its profile is complete, so all three flags are set. The
        // next two checks show that LeConfig also takes the machine id and the server address from
        // the login.
        assertTrue(LeConfig.isLogin && LeConfig.isDeviceBinded && LeConfig.isInfoFilled);
        assertEquals(user.machine.id, LeConfig.MAC_ID);
        assertEquals("127.0.0.1", LeConfig.g_ServerIP);
        assertTrue(broadcast[0]);
    }

    @Test
    public void aWrongPasswordShakesTheFormAndSaysWhy() throws Exception {
        // A wrong password keeps the login screen open, shows the error toast and leaves the login
        // flag false.
        LoginActivity login = signIn(PHONE, "654321");
        assertFalse(login.isFinishing());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(LeConfig.isLogin);
    }

    @Test
    public void loginLinksToRegisterAndPasswordReset() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), startedClass(login));
        login.findViewById(R.id.find_password).performClick();
        assertEquals(GetLostPasswordActivity.class.getName(), startedClass(login));
    }

    @Test
    public void registeringANewAccountLeadsToBindingADevice() throws Exception {
        // A number that has no account yet, so the server will send it a code.
        String phone = "13900000001";
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        String code = requestCode(register, R.id.input_tel, phone, R.id.get_captcha);
        assertNotNull(code);
        // The code button stays disabled once a code has been sent.
        assertFalse(register.findViewById(R.id.get_captcha).isEnabled());
        type(register, R.id.input_captcha, code);
        type(register, R.id.input_password, "abcdef");
        type(register, R.id.input_confirm_password, "abcdef");
        register.findViewById(R.id.btn_next_step).performClick();
        // The register screen reports completion through its result code; by then it has started
        // LoginActivity.
        waitFor(() -> shadowOf(register).getResultCode() == 101101);
        assertEquals(LoginActivity.class.getName(), startedClass(register));

        // The new account has no device bound, so signing in leads to Wi-Fi setup instead of the
        // main screen.
        LoginActivity login = signIn(phone, "abcdef");
        assertEquals(ConnectWifiActivity2.class.getName(), startedClass(login));
        assertFalse(LeConfig.isDeviceBinded);
    }

    @Test
    public void registrationRefusesBadInput() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // A five-digit number is refused with a toast and no code is recorded, so requestCode
        // returns null.
        assertNull(requestCode(register, R.id.input_tel, "12345", R.id.get_captcha));
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // PHONE already has an account, so the server refuses to send it a code.
        assertNull(requestCode(register, R.id.input_tel, PHONE, R.id.get_captcha));
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        String phone = "13900000002";
        requestCode(register, R.id.input_tel, phone, R.id.get_captcha);
        type(register, R.id.input_password, "abcde");
        type(register, R.id.input_confirm_password, "abcde");
        // Picks a code certain to differ from the one sent: 111111 if the sent code happens to be
        // 000000, otherwise 000000.
        type(register, R.id.input_captcha, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        // With five-character passwords the next button stays disabled, even though every field is
        // filled.
        assertFalse(register.findViewById(R.id.btn_next_step).isEnabled());
        type(register, R.id.input_password, "abcdef");
        type(register, R.id.input_confirm_password, "abcdeg");
        // Mismatched passwords are caught synchronously on click, since the toast is checked with
        // no wait.
        register.findViewById(R.id.btn_next_step).performClick();
        assertEquals(register.getString(R.string.toast_password_inconformity), ShadowToast.getTextOfLatestToast());
        type(register, R.id.input_confirm_password, "abcdef");
        ShadowToast.reset();
        // Only the wrong code is left now, so the toast comes from the server's reply, and the
        // result code stays 0.
        register.findViewById(R.id.btn_next_step).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(register).getResultCode());
    }

    @Test
    public void resettingThePasswordLetsTheNewOneSignIn() throws Exception {
        GetLostPasswordActivity reset = Robolectric.setupActivity(GetLostPasswordActivity.class);
        // requestCode looks up the trimmed number, so a code is found only if the reset screen
        // trims the space before sending.
        String code = requestCode(reset, R.id.input_tel, PHONE + " ", R.id.get_verify_code);   // a space typed after the number
        assertNotNull(code);
        type(reset, R.id.input_verifycode, code);
        type(reset, R.id.input_newpassword, "newpass");
        type(reset, R.id.input_affirm_newpassword, "newpass");
        reset.findViewById(R.id.btn_submit_ok).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        assertEquals(LoginActivity.class.getName(), startedClass(reset));

        // Both sign-ins use the same account: after the reset the new password finishes the login
        // screen, while the old password leaves it open.
        assertTrue(signIn(PHONE, "newpass").isFinishing());
        assertFalse(signIn(PHONE, PASSWORD).isFinishing());
    }

    @Test
    public void anEndedSessionSendsTheUserBackToLogin() throws Exception {
        // Signs in, then ends the session directly on the server using its sno, so the app's
        // stored session is now stale.
        signIn(PHONE, PASSWORD);
        final String sno = Tools.restoreLeUser().sno;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sno", sno);
        assertTrue(HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/logout", params, "POST").isSuccess());

        final Activity screen = Robolectric.setupActivity(RegisterActivity.class);
        final ResponseResult[] delivered = {null};
        // The screen only hosts the task. What is checked is that an expired-session answer is
        // intercepted: a one-button dialog shows the expiry message, onRecieveData is not reached,
        // the login flag is cleared, LoginActivity is started and the saved password becomes an
        // empty string.
        new CustomAsyncTask(screen, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/" + sno, new HashMap<String, String>(), "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                delivered[0] = result;
            }
        }).execute();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomOneBtnDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的帐号已失效", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Runs the main-thread work posted by the dialog button before the outcome is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(delivered[0]);
        assertFalse(LeConfig.isLogin);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences(Constant.USER_INFO, Context.MODE_PRIVATE)
                .getString(Constant.PWD, null));
    }

    @Test
    public void answersMapOntoTheModelsAndBadShapesGiveNull() {
        // Unknown fields are skipped and nested objects fill the nested model; a JSON array where
        // an object is expected yields null instead of throwing.
        LeUser user = (LeUser) JsonSerializer.getInstance().deserialize(
                "{\"id\":\"1\",\"sno\":\"s\",\"unknown\":5,\"machine\":{\"id\":\"m\",\"marker\":2}}", LeUser.class);
        assertEquals("s", user.sno);
        assertEquals(2, user.machine.marker);
        assertNull(JsonSerializer.getInstance().deserialize("[1,2]", LeUser.class));
    }
}
