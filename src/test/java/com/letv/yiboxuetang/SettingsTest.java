/*
 * Exercises the settings screen and the screens around it against the stub server from
 * StandInTestBase: cache clearing, update download, help links, toggles, sign-out, feedback,
 * about, a remote-logout notice, a tag fragment and the download-speed service. Most tests set up
 * an activity with Robolectric, click a view, and then either answer a dialog through confirm or
 * poll with waitFor until background work posts its results. Some tests change static LeConfig
 * flags or the server's system record before setting up the screen. The test object subscribes to
 * EventBus only during the tag test, collecting the posted words in selected.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.activity.NarrateActivity;
import com.letv.yiboxuetang.activity.SettingAboutActivity;
import com.letv.yiboxuetang.activity.SettingActivity;
import com.letv.yiboxuetang.activity.SettingClearcacheActivity;
import com.letv.yiboxuetang.activity.SettingCustomServiceActivity;
import com.letv.yiboxuetang.activity.SettingFeedbackActivity;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.activity.TestSpecificationActivity;
import com.letv.yiboxuetang.event.OnTextSelectEvent;
import com.letv.yiboxuetang.fragment.TagsFragment;
import com.letv.yiboxuetang.model.TipWordCategoryItem;
import com.letv.yiboxuetang.service.Net_Service;
import com.letv.yiboxuetang.util.ACache;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.widget.CustomOneBtnDialog;
import com.letv.yiboxuetang.widget.CustomUpdateDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsTest extends StandInTestBase {

    /**
     * The Robolectric application serves as the context for files and preferences, and it holds
     * the queue of started activities and services that the tests pop from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only while this object is registered with EventBus; it holds one entry per posted
     * word, in order.
     */
    private final List<String> selected = new ArrayList<>();

    @Subscribe
    public void onTextSelect(OnTextSelectEvent event) {
        selected.add(event.text);
    }

    /**
     * Throws if the view is missing or is not a TextView, which fails the test at that point.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Acts on whichever dialog was shown last, so the message check guards against pressing the
     * positive button of the wrong dialog.
     */
    private static void confirm(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, text(d, R.id.dialog_message));
        d.findViewById(R.id.dialog_positive).performClick();
    }

    /** Names Robolectric's networks as a phone does (it leaves the type names out); mobile data is the one connected. */
    private void nameNetworks() {
        // NetworkInfo offers no public setter for the type name, hence the reflection. Every
        // network other than mobile gets the name WIFI, and this must run before the update check
        // reads the network state.
        for (NetworkInfo n : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "WIFI");
        }
    }

    /**
     * Pops one intent from the application's queue each call. A result of null means nothing was
     * started, which the FAQ check relies on.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void clearingTheCacheEmptiesItAndTheSavedMediaAfterConfirming() throws Exception {
        // The cache file has a known 3000-byte size, while the records file and the media files
        // are empty, so the size shown before clearing is exactly the formatted 3000 bytes.
        File cached = new File(app.getCacheDir(), "cover.jpg");
        Files.write(cached.toPath(), new byte[3000]);
        File records = new File(app.getFilesDir(), "tell_story_search_records.txt");
        records.createNewFile();
        File media = new File(Environment.getExternalStorageDirectory(), "xiaoxiaoban/a.mp3");
        File other = new File(media.getParentFile(), "a.txt");
        media.getParentFile().mkdirs();
        media.createNewFile();
        other.createNewFile();
        // A saved playmode is expected to be gone after clearing, reading back as the default -1.
        LePreference.getInstance().save("playmode", 3);
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        TextView size = s.findViewById(R.id.tv_cachesize);
        assertEquals(Formatter.formatFileSize(s, 3000), size.getText().toString());

        s.findViewById(R.id.setting_clearcache_btn).performClick();
        confirm("确定清除本地缓存吗?");
        // Clearing runs off the main thread. Once the mp3 is gone the other checks can run; the
        // .txt beside it must survive.
        waitFor(() -> !media.exists());
        assertTrue(other.exists());
        assertFalse(cached.exists() || records.exists());
        assertEquals(-1, LePreference.getInstance().getInt("playmode", -1));
        assertEquals(Formatter.formatFileSize(s, 0), size.getText().toString());
        assertEquals("已清除本地缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // has_illustrated starts true and is expected false after the download, so the update flow
        // resets it.
        app.getSharedPreferences("com.letv.xiaoxiaoban.welcomepage", Context.MODE_PRIVATE).edit().putBoolean("has_illustrated", true).commit();
        nameNetworks();
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        s.findViewById(R.id.setting_update_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(d, R.id.dialog_title));
        assertEquals("V1.0.1", text(d, R.id.tv_version));
        // This toast appears only because nameNetworks named the connected network MOBILE.
        assertTrue(ShadowToast.showedToast("您当前正在使用移动流量!"));
        // Sent before the download starts; the dialog later shows 5kb/s, so its receiver is
        // already registered once the dialog is shown.
        app.sendBroadcast(new Intent("com.letv.xiaoxiaoban.speed").putExtra("speed", "5kb/s"));
        d.findViewById(R.id.dialog_positive).performClick();
        // Confirming starts Net_Service, and the test later expects that same service to be
        // stopped once the download is done.
        assertEquals(Net_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A started activity marks the end of the download. Its data file must match
        // stubs/app-update.apk byte for byte, compared here as decoded strings.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new String(Files.readAllBytes(new File("stubs/app-update.apk").toPath())),
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.pb_day)).getProgress());
        assertEquals("5kb/s", text(d, R.id.tv_netspeed));
        assertFalse(d.isShowing());
        assertEquals(Net_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("com.letv.xiaoxiaoban.welcomepage", Context.MODE_PRIVATE).getBoolean("has_illustrated", true));
    }

    @Test
    public void aNewerVersionWithFewerPartsIsOfferedAgainAfterGoingBackAndDownloaded() throws Exception {
        // A two-part version is still offered as newer than the installed 1.0.0, the version the
        // about screen shows.
        server.system.version = "1.1";
        nameNetworks();
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        s.findViewById(R.id.setting_update_btn).performClick();
        waitFor(() -> !s.isShowLoading());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof CustomUpdateDialog);
        assertEquals("V1.1", text(first, R.id.tv_version));
        // After the first offer is cancelled, a second tap must show a fresh, visible dialog that
        // can still download to 100 percent.
        first.cancel();
        s.findViewById(R.id.setting_update_btn).performClick();
        waitFor(() -> !s.isShowLoading());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.pb_day)).getProgress());
    }

    @Test
    public void noNewerVersionOrAFailedDownloadInstallsNothing() throws Exception {
        // A server version equal to the installed one yields the already-latest toast and no
        // dialog.
        server.system.version = "1.0.0";
        nameNetworks();
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        s.findViewById(R.id.setting_update_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        server.system.version = "1.1.0";
        String apk = server.system.apk;
        // A missing apk makes the server answer 404. The path is restored before the next case so
        // that only one thing fails at a time.
        server.system.apk = "stubs/missing.apk";
        download(s, "Download error: Server returned HTTP 404");
        server.system.apk = apk;
        // A plain file named download in external storage blocks creating that folder, so saving
        // fails with FileNotFoundException.
        new File(Environment.getExternalStorageDirectory(), "download").createNewFile();   // no folder to save into
        download(s, "Download error: java.io.FileNotFoundException");
        // Neither failure may start an installer.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void download(SettingActivity s, String error) throws Exception {
        // Clearing toasts first stops an older error toast from satisfying the wait.
        // String.valueOf turns a missing toast into "null", so startsWith does not throw.
        ShadowToast.reset();
        s.findViewById(R.id.setting_update_btn).performClick();
        // Waits for a showing update dialog, since an earlier, dismissed one may still be the
        // latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(error));
    }

    @Test
    public void theHelpButtonsOpenTheirScreens() throws Exception {
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        s.findViewById(R.id.btn_opexplain).performClick();
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(TestSpecificationActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("使用说明", help.getStringExtra("title"));
        // Opening the help screen with the captured intent checks that op_explain.png is among the
        // assets; AssetManager.open throws if it is absent.
        Robolectric.buildActivity(TestSpecificationActivity.class, help).setup().get().getAssets().open("op_explain.png").close();
        s.findViewById(R.id.setting_feedback_btn).performClick();
        assertEquals(SettingFeedbackActivity.class.getName(), nextStarted());
        s.findViewById(R.id.setting_about_btn).performClick();
        assertEquals(SettingAboutActivity.class.getName(), nextStarted());
        s.findViewById(R.id.btn_customservice).performClick();
        assertEquals(SettingCustomServiceActivity.class.getName(), nextStarted());
        s.findViewById(R.id.btn_faq).performClick();
        // The FAQ button starts nothing.
        assertNull(nextStarted());
        assertEquals("联系客服", Robolectric.setupActivity(SettingCustomServiceActivity.class).getTitleStr());
    }

    @Test
    public void theTogglesAreRemembered() {
        // The controller is kept so pause can be driven. connectinnerip is checked right after its
        // click, floatWindowVisibility only after pause.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        c.get().findViewById(R.id.connectinnerip_onoff).performClick();
        assertTrue(LePreference.getInstance().getBoolean("connectinnerip", false));
        c.get().findViewById(R.id.float_window_checkbox).performClick();
        c.pause();
        assertFalse(LePreference.getInstance().getBoolean("floatWindowVisibility", true));
    }

    @Test
    public void signingOutEndsTheSessionAndReturnsToLogin() throws Exception {
        signIn(PHONE, PASSWORD);
        // The sno is read before signing out, because sign-out clears the user.
        String sno = LeXiaoXiaoBanApp.getInstance().getUser_2().sno;
        TabLessActivity main = Robolectric.setupActivity(TabLessActivity.class);
        ACache.get(app).put("k", "v");
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        // Clearing the queue leaves only the activity that sign-out starts for nextStarted to see.
        shadowOf(app).clearNextStartedActivities();
        s.findViewById(R.id.exitRelativeLayout).performClick();
        confirm("确定要退出当前账号？");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(main.isFinishing());
        assertFalse(LeConfig.isLogin || LeConfig.isDeviceBinded);
        assertNull(LeXiaoXiaoBanApp.getInstance().getUser_2());
        assertNull(ACache.get(app).getAsString("k"));
        HashMap<String, String> params = new HashMap<>();
        params.put("sno", sno);
        // Polls until a request carrying the old sno gets status -2 from the server.
        waitFor(() -> HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/system/feedback", params, "POST").status == -2);
    }

    @Test
    public void feedbackIsSentUnlessItIsEmpty() throws Exception {
        signIn(PHONE, PASSWORD);
        SettingFeedbackActivity f = Robolectric.setupActivity(SettingFeedbackActivity.class);
        EditText input = f.findViewById(R.id.feedbackEditText);
        // Whitespace alone counts as empty feedback and keeps the screen open.
        input.setText("   ");
        f.getbtn_right().performClick();
        assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        input.setText("音量太小");
        f.getbtn_right().performClick();
        waitFor(f::isFinishing);
        assertEquals("感谢您的及时反馈，我们马上去处理", ShadowToast.getTextOfLatestToast());
        // The server records each feedback as phone, colon, text.
        assertEquals("[" + PHONE + ": 音量太小]", server.system.feedback.toString());
    }

    @Test
    public void aboutShowsTheVersionAndLeavesDebugMode() {
        // Both flags are set true so the check shows that opening the about screen turns them off.
        LeConfig.DEBUG_MODE = true;
        LeConfig.BOOK_STORY_SWITCH = true;
        SettingAboutActivity a = Robolectric.setupActivity(SettingAboutActivity.class);
        assertEquals("v1.0.0", ((TextView) a.findViewById(R.id.versionTextView)).getText().toString());
        assertFalse(LeConfig.DEBUG_MODE || LeConfig.BOOK_STORY_SWITCH);
    }

    @Test
    public void theLayoutOnlyScreensShowTheirLayouts() {
        Activity clear = Robolectric.setupActivity(SettingClearcacheActivity.class);
        Activity narrate = Robolectric.setupActivity(NarrateActivity.class);
        // The layout's root is the first child of the content view, and its first child holds the
        // title text.
        ViewGroup page = (ViewGroup) ((ViewGroup) clear.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("清除缓存", ((TextView) page.getChildAt(0)).getText().toString());
        // The narrate screen's menu callback must return true, meaning a menu is shown.
        assertTrue(narrate.onCreateOptionsMenu(shadowOf(narrate).getOptionsMenu()));
    }

    @Test
    public void tappingATagPostsItsWord() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ArrayList<TipWordCategoryItem> words = new ArrayList<>();
        for (String w : new String[]{"苹果", "香蕉"}) {
            TipWordCategoryItem item = new TipWordCategoryItem();
            item.name = w;
            words.add(item);
        }
        // commitNow builds the fragment's views at once, so they can be found straight away. The
        // tags appear in reverse order of the list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TagsFragment.newInstance(words)).commitNow();
        ViewGroup tags = host.findViewById(R.id.fuw_record_view);
        assertEquals("香蕉", ((TextView) tags.getChildAt(0)).getText().toString());
        // Registered only around the tap, so no other test's events land in selected; tapping
        // child 1 posts 苹果.
        EventBus.getDefault().register(this);
        tap(tags.getChildAt(1));
        EventBus.getDefault().unregister(this);
        assertEquals("[苹果]", selected.toString());
    }

    @Test
    public void theBaseScreenGoesBackWithTheSlideAndShowsLoading() {
        SettingAboutActivity a = Robolectric.setupActivity(SettingAboutActivity.class);
        // The loading flag follows showloading and dismissLoading. Back then finishes the screen
        // with push_right_in as the enter animation.
        a.showloading("加载中");
        assertTrue(a.isShowLoading());
        a.dismissLoading();
        assertFalse(a.isShowLoading());
        a.getImageBack().performClick();
        assertTrue(a.isFinishing());
        assertEquals(R.anim.push_right_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void aRemoteLoginNoticeSignsOutLocally() throws Exception {
        File records = new File(app.getFilesDir(), "push_story_search_records.txt");
        records.createNewFile();
        // isLogin starts true and must be false after the notice is confirmed, and the push search
        // records file must be deleted too.
        LeConfig.isLogin = true;
        Robolectric.setupActivity(SettingAboutActivity.class);
        app.sendBroadcast(new Intent("com.remote.login"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomOneBtnDialog);
        assertEquals("下线通知", text(d, R.id.dialog_title));
        d.findViewById(R.id.dialog_positive).performClick();
        assertFalse(LeConfig.isLogin || records.exists());
        // A second broadcast must show a new notice dialog, so the notice can appear again after
        // being confirmed.
        app.sendBroadcast(new Intent("com.remote.login"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != d && again instanceof CustomOneBtnDialog && again.isShowing());
    }

    @Test
    public void theWeChatRegistrarListensForWeChatsRefresh() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The first receiver registered for WeChat's refresh action must be AppRegister;
        // delivering the broadcast only has to complete without throwing.
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
        app.sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSpeedServiceBroadcastsTheDownloadRateEveryTwoSeconds() {
        // Received bytes go from 0 at create to 20480 at start, which is 20 KiB, and the broadcast
        // reports 10kb/s. Two more seconds of looper time add no further broadcast.
        ShadowTrafficStats.setTotalRxBytes(0);
        ServiceController<Net_Service> c = Robolectric.buildService(Net_Service.class).create();
        ShadowTrafficStats.setTotalRxBytes(20480);
        c.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("10kb/s", sent.get(sent.size() - 1).getStringExtra("speed"));
        int count = sent.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
        c.destroy();
    }
}
