/*
 * Robolectric tests that drive the learning screens against the HTTP server of the base class and
 * a loopback TCP socket that plays the device. Before each test a server socket accepts the app's
 * socket client, greets it with a heartbeat, and stores every NUL-terminated message the app sends
 * in pushed. Tests wait on pushed, feed device replies to the screens through fromDevice, and
 * check views, started intents, toasts and the count of created media players. ShadowMediaPlayer
 * is set so that two voice files report their own durations, which lets the shown end time tell
 * which file was measured. After each test the socket manager is released before the server socket
 * closes.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.BookDetailActivity;
import com.letv.yiboxuetang.activity.ChengyuStudyModeActivity;
import com.letv.yiboxuetang.activity.MuLuActivity;
import com.letv.yiboxuetang.activity.OnLineBookActivity;
import com.letv.yiboxuetang.activity.PlayingActivity;
import com.letv.yiboxuetang.activity.PlayingYouerDanciActivity;
import com.letv.yiboxuetang.activity.SubItemCategoryActivity;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.activity.WebViewContainerActivity;
import com.letv.yiboxuetang.adapter.ScrollLayout;
import com.letv.yiboxuetang.model.BookItem;
import com.letv.yiboxuetang.model.CategoryItem2;
import com.letv.yiboxuetang.model.ClassItem;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.MuLuItem;
import com.letv.yiboxuetang.model.SubSubCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.socket.TCPClient;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.Tools;
import com.tencent.TIMManager;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The learning catalogue: categories, players, online books, idioms and the web page (J55–J62, J83–J88, J90). */
public class LearningTest extends StandInTestBase {

    /** What the device end of the socket received, one JSON text per message. */
    private final List<String> pushed = new CopyOnWriteArrayList<String>();
    /**
     * Loopback server socket that the app's socket client dials. Closing it in closeDeviceEnd
     * makes accept throw, which ends the accept thread.
     */
    private ServerSocket device;
    /** Media players the screens made. */
    private final java.util.concurrent.atomic.AtomicInteger players = new java.util.concurrent.atomic.AtomicInteger();

    @Before
    public void deviceEnd() throws Exception {
        // Port 0 lets the system pick any free port, and binding to loopback keeps the socket
        // local. The port that was picked is read back just below.
        device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Host and port must be set before the socket manager is rebuilt below, so that the new
        // client dials this test's socket.
        LeConfig.g_ServerIP = "127.0.0.1";
        LeConfig.FILE_PORT = device.getLocalPort();
        // Socket-based tests run with marker 2. The IM test switches it to 1, and closeDeviceEnd
        // sets 2 again so the change does not carry into later tests.
        LeConfig.marker = 2;
        // The accept loop runs on its own thread. Each connection first gets a NUL-terminated
        // heartbeat and then gets its own reader thread. The loop ends only when close makes
        // accept throw.
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = device.accept();
                    s.getOutputStream().write("{\"code\":210,\"type\":\"heartbeat\",\"data\":\"a1\"}\0".getBytes("UTF-8"));
                    new Thread(() -> read(s)).start();
                }
            } catch (Exception e) {
                // closed at the end of the test
            }
        }).start();
        LeConfig.lasttime = System.currentTimeMillis();
        // Releasing first drops any manager left by an earlier test, so getInstance builds a fresh
        // one that connects to this test's port.
        SocketThreadManager.releaseInstance();
        SocketThreadManager.getInstance();
        // Blocks until the client reports a live link, so no test acts before the device end can
        // receive.
        waitFor(() -> TCPClient.instance().isConnect());
        // a story voice lasts 1:02 and an explanation 1:03, all else 1:00
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                ds.equals(DataSource.toDataSource(url("/res/xueban/111s.mp3"))) ? 62000
                        : ds.equals(DataSource.toDataSource(url("/res/xueban/111e.mp3"))) ? 63000 : 60000, 0));
        // A new player has no data source yet, and PlayingActivity's progress message may read its duration then:
        // a phone's answers 0, Robolectric's has no media info to answer from.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Counts every player a screen creates. The song test uses this count to see that next
            // and loop started new playback.
            players.incrementAndGet();
            // The field is set by reflection because the shadow gives no setter for it. A player
            // that is later given a data source gets its duration from the provider above.
            ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
        });
    }

    /**
     * Splits the byte stream at NUL bytes. Each non-zero byte goes into the current message, and
     * each 0 turns the collected bytes into a UTF-8 string in pushed and starts a new one. For
     * example, {"a":1}\0{"b" yields one entry. The unterminated tail is dropped when the stream
     * ends.
     */
    private void read(Socket s) {
        try (InputStream in = s.getInputStream()) {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            for (int c; (c = in.read()) >= 0; ) {
                if (c != 0) b.write(c);
                else { pushed.add(b.toString("UTF-8")); b.reset(); }
            }
        } catch (Exception e) {
            // the app closed the link
        }
    }

    /**
     * The socket manager is released before the server closes, so the app's client is shut down
     * first. Marker is set back to 2 after the IM test changed it.
     */
    @After
    public void closeDeviceEnd() throws Exception {
        SocketThreadManager.releaseInstance();
        device.close();
        LeConfig.marker = 2;
    }

    /** A message from the device, handed to the screens' listeners as SocketInputThread hands it on. */
    private static void fromDevice(String msg) throws Exception {
        // Iterates over a copy, so a listener that registers or unregisters while handling the
        // message does not change the list being looped over.
        for (OnDataReceivedListener l : new ArrayList<OnDataReceivedListener>(SocketThreadManager.getInstance().getOnDataReceivedListener()))
            l.onDataReceived(msg);
    }

    /**
     * The device's report that single playback stopped. In the tests below it moves the players on
     * to the next voice, item or page, or replays when loop is on.
     */
    private static final String STOP = "{\"code\":102,\"act\":\"playsingle\",\"PlayState\":\"stop\"}";

    /** Waits for the device to get a playsingle of the file whose URL ends so. */
    private void waitPlay(String end) throws Exception {
        // Only messages that contain playsingle are parsed as JSON and matched on the ending of
        // their url. Because pushed only grows, a match from earlier in the test also satisfies a
        // later wait for the same ending.
        waitFor(() -> {
            for (String m : pushed) if (m.contains("playsingle") && new JSONObject(m).getString("url").endsWith(end)) return true;
            return false;
        });
    }

    /**
     * Counts messages, not occurrences, so a message that holds the text twice counts once.
     * Callers pass quoted words such as "pause" to match a JSON value rather than a key.
     */
    private int count(String text) {
        int n = 0;
        for (String m : pushed) if (m.contains(text)) n++;
        return n;
    }

    /**
     * Prefixes the API host, so paths compare equal to the absolute URLs the screens push and
     * load.
     */
    private String url(String path) {
        return HttpUtils.HOST_API + path;
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // Puts the component on the caller's intent and runs setup (create, start, resume) before
        // returning the live activity.
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    private static Intent next(Activity from) {
        // Takes the next activity the screen asked to start. Each call consumes one, so a second
        // call returns the one after it.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void click(ListView list, int position) {
        // The row view is built from the adapter because the list is never laid out in these tests
        // and has no child at that position. The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds list entries with only id set, each parsed from its string, in the form the playing
     * screens take as listdata.
     */
    private static ArrayList<SubSubCategoryItem> items(String... ids) {
        ArrayList<SubSubCategoryItem> list = new ArrayList<SubSubCategoryItem>();
        for (String id : ids) {
            SubSubCategoryItem i = new SubSubCategoryItem();
            i.id = Integer.parseInt(id);
            list.add(i);
        }
        return list;
    }

    /** The main screen's category tree, as the main screen loads it from the stand-in. */
    private void loadCategories() {
        // Asks for the tree rooted at p_id 0 and fills the static field on TabLessActivity.
        // openCategory calls this first so the sub screen can look up its label there.
        HashMap<String, Object> q = new HashMap<String, Object>();
        q.put("p_id", 0);
        TabLessActivity.mCategoryItemInfo = (List<CategoryItem2>) JsonSerializer.getInstance().deserialize(
                HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/category", q, "GET").data, ArrayList.class, CategoryItem2.class);
    }

    /**
     * The youerdanci extra is true only for the word category's label. The wait for an adapter
     * covers the children loading asynchronously after setup.
     */
    private SubItemCategoryActivity openCategory(String label) throws Exception {
        loadCategories();
        SubItemCategoryActivity sub = start(SubItemCategoryActivity.class,
                new Intent().putExtra("name", label).putExtra("youerdanci", label.equals("幼儿学单词")));
        ListView list = sub.findViewById(R.id.list_content);
        waitFor(() -> list.getAdapter() != null);
        return sub;
    }

    /**
     * Every adapter item must be a SubSubCategoryItem, otherwise the cast throws.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((SubSubCategoryItem) list.getAdapter().getItem(i)).name);
        return out;
    }

    @Test
    public void categoryResolvesItsNameAndALeafOpensThePlayerWithTheList() throws Exception {
        SubItemCategoryActivity sub = openCategory("听我讲故事");
        ListView list = sub.findViewById(R.id.list_content);
        assertEquals("[小兔子乖乖, 三只小猪]", names(list).toString());
        // Clicking position 1 must hand PlayingActivity the clicked item's id (112) as p_id, that
        // position, the whole two-item list and the category label.
        click(list, 1);
        Intent player = next(sub);
        assertEquals(PlayingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(112, player.getIntExtra("p_id", 0));
        assertEquals(1, player.getIntExtra("id_position", 0));
        assertEquals(2, ((ArrayList<?>) player.getSerializableExtra("listdata")).size());
        assertEquals("听我讲故事", player.getStringExtra("titleflag"));
    }

    @Test
    public void wordCategoryOpensTheWordPlayerAndAnEmptyCategoryShowsNothing() throws Exception {
        // The word label sets youerdanci, and that routes the row click to the word player instead
        // of PlayingActivity.
        SubItemCategoryActivity words = openCategory("幼儿学单词");
        click((ListView) words.findViewById(R.id.list_content), 0);
        assertEquals(PlayingYouerDanciActivity.class.getName(), next(words).getComponent().getClassName());

        // An empty category still gets an adapter, one with zero rows.
        SubItemCategoryActivity empty = openCategory("右脑识字");
        assertEquals(0, ((ListView) empty.findViewById(R.id.list_content)).getAdapter().getCount());
    }

    @Test
    public void songListDrillsDownAndPlaysOnThePhoneWithNextAndLoop() throws Exception {
        SubItemCategoryActivity sub = openCategory("儿童歌谣");
        ListView list = sub.findViewById(R.id.list_content);
        assertEquals("[儿童歌曲]", names(list).toString());
        // The only row is a folder. Clicking it refills the same list with its children and sets
        // the screen title to the folder's name.
        click(list, 0);
        waitFor(() -> names(list).contains("小星星"));
        assertEquals("儿童歌曲", sub.getTitleStr());
        click(list, 0);
        // This category plays on the phone. The provider reports 60000 ms for this file, shown as
        // 01:00.
        waitFor(() -> text(sub, R.id.endtime).equals("01:00"));
        sub.findViewById(R.id.nextbtn).performClick();
        // The first song made player 1. Each next makes one more player, and going past the last
        // song wraps to the first, which makes player 3.
        waitFor(() -> players.get() == 2);
        sub.findViewById(R.id.nextbtn).performClick();
        waitFor(() -> players.get() == 3);   // past the last song the first plays again
        // With replay toggled, next still starts new playback, so the count goes on to 4.
        sub.findViewById(R.id.replay).performClick();
        sub.findViewById(R.id.nextbtn).performClick();
        waitFor(() -> players.get() == 4);
    }

    @Test
    public void playerShowsTheItemPushesItsVoicesInTurnAndStopsAfterTheLastItem() throws Exception {
        // Starts at position 0 of items 111 and 112. Each item's voices go to the device in turn:
        // the main file, then the s file, then the e file, each after a STOP.
        PlayingActivity p = start(PlayingActivity.class, new Intent().putExtra("p_id", 111)
                .putExtra("listdata", items("111", "112")).putExtra("id_position", 0));
        waitPlay("/res/xueban/111.mp3");
        // The end time comes from the shadow's media info: 60000 ms shows as 01:00. It is checked
        // together with the item's text.
        waitFor(() -> text(p, R.id.endtime).equals("01:00") && text(p, R.id.tv_cont).equals("小兔子乖乖，把门儿开开，快点儿开开，我要进来。"));
        assertEquals("小兔子乖乖", p.getTitleStr());
        fromDevice(STOP);
        waitPlay("/res/xueban/111s.mp3");
        // Only the s file reports 62000 ms, so 01:02 shows that the screen measured the story
        // voice.
        waitFor(() -> text(p, R.id.endtime).equals("01:02"));
        fromDevice(STOP);
        waitPlay("/res/xueban/111e.mp3");
        waitFor(() -> text(p, R.id.endtime).equals("01:03"));
        fromDevice(STOP);
        // After the e voice the screen moves to the next item, whose files sit under a folder
        // named by its id, and updates the title.
        waitPlay("/res/xueban/112/112.mp3");
        waitFor(() -> "三只小猪".equals(p.getTitleStr()) && text(p, R.id.endtime).equals("01:00"));
        ListView images = p.findViewById(R.id.list_image);
        // Position 1 of the image adapter holds the item's second image URL.
        assertEquals(url("/res/xueban/112/a2.jpg"), images.getAdapter().getItem(1));
        assertEquals("the first item had no images, this one has", View.VISIBLE, images.getVisibility());
        // Pushes are counted before the final STOP and compared straight after it.
        int before = count("playsingle");
        fromDevice(STOP);
        assertEquals("after the last item nothing more is pushed", before, count("playsingle"));
    }

    @Test
    public void playerPausesResumesAndLoopsTheDevice() throws Exception {
        PlayingActivity p = start(PlayingActivity.class, new Intent().putExtra("p_id", 141)
                .putExtra("listdata", items("141")).putExtra("id_position", 0));
        waitPlay("/res/xueban/141.mp3");
        assertEquals(url("/res/xueban/141b.png"), ((ListView) p.findViewById(R.id.list_image)).getAdapter().getItem(1));
        waitFor(() -> text(p, R.id.endtime).equals("01:00"));
        // The play button toggles: the first click sends pause and the second sends resume. Each
        // wait counts messages that contain the quoted word.
        p.findViewById(R.id.play).performClick();
        waitFor(() -> count("\"pause\"") == 1);
        p.findViewById(R.id.play).performClick();
        waitFor(() -> count("\"resume\"") == 1);
        // With replay on, STOP makes the same file play again, so 141.mp3 shows up in two
        // messages.
        p.findViewById(R.id.replay).performClick();
        fromDevice(STOP);
        waitFor(() -> count("141.mp3") == 2);
    }

    @Test
    public void playerSignsInToImWhenTheDeviceUsesIt() throws Exception {
        // Marker 1 makes the player use IM instead of the socket. closeDeviceEnd sets it back to
        // 2.
        LeConfig.marker = 1;
        LeUser user = new LeUser();
        // IM sign-in needs a saved user and a chosen device. The user's id is the login name
        // checked below.
        user.id = PHONE;
        Tools.saveLeUser(user);
        LeMachine baby = new LeMachine();
        baby.id = "a1b2c3d4e5f6";
        LeXiaoXiaoBanApp.getInstance().setBaby(baby);
        List<String> sent = new CopyOnWriteArrayList<String>();
        // Captures the text of each IM message instead of sending it. The finally block clears the
        // transport again for later tests.
        TIMManager.setTransport((sender, peer, m) -> sent.add(((TIMTextElem) m.getElement(0)).getText()));
        try {
            start(PlayingActivity.class, new Intent());
            // An empty intent is enough, because only sign-in and the first message are checked.
            // That first message must carry the connect act.
            waitFor(() -> sent.size() > 0);
            // The signature fetched for login is cached in preferences under usersig.
            assertTrue(LePreference.getInstance().getString("usersig").contains("Sig"));
            assertEquals(PHONE, TIMManager.getInstance().getLoginUser());
            assertTrue(sent.get(0).contains("\"act\":\"connect\""));
        } finally {
            TIMManager.setTransport(null);
        }
    }

    @Test
    public void wordPlayerSwitchesLanguageMovesOnAndReportsAnOfflineDevice() throws Exception {
        PlayingYouerDanciActivity p = start(PlayingYouerDanciActivity.class, new Intent().putExtra("p_id", 211)
                .putExtra("listdata", items("211", "212")).putExtra("id_position", 0));
        // The English voice of a word is pushed first, and the text shows both languages on two
        // lines.
        waitPlay("/res/xueban/211en.mp3");
        assertEquals("apple\n苹果", text(p, R.id.tv_cont));
        // Tapping play switches language. The button label changes and the same word's Chinese
        // voice is pushed.
        p.findViewById(R.id.play).performClick();
        assertEquals("英", text(p, R.id.play));
        waitPlay("/res/xueban/211zh.mp3");
        // Next keeps the chosen language, so the second word plays in Chinese. Next past the last
        // word wraps to the first, which is why 211zh.mp3 appears twice.
        p.findViewById(R.id.nextbtn).performClick();
        waitPlay("/res/xueban/212zh.mp3");
        p.findViewById(R.id.nextbtn).performClick();
        waitFor(() -> count("211zh.mp3") == 2);

        // Device reports take the same listener path. A disconnect message and code -1 each raise
        // their own toast.
        fromDevice("{\"code\":100,\"type\":\"disconnect\"}");
        assertEquals("设备连接失败或不在线", ShadowToast.getTextOfLatestToast());
        fromDevice("{\"code\":-1}");
        assertEquals("推送到设备失败，请检查设备是否在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookListFiltersBySubjectAndGradeKeepsItOnAnEmptyResultAndOpensTheCatalogue() throws Exception {
        OnLineBookActivity books = start(OnLineBookActivity.class, new Intent());
        ListView list = books.findViewById(R.id.content_views);
        // Three books are listed before any filter is applied.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // tv_upright opens the filter popup. Picking a subject and a grade and submitting reloads
        // the list with the single match.
        books.findViewById(R.id.tv_upright).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.tv_math).performClick();
        pop.findViewById(R.id.tv_grand2).performClick();
        pop.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("数学二年级上册", ((BookItem) list.getAdapter().getItem(0)).name);

        // The popup is fetched again because a new one is shown on each tap. A grade with no books
        // must leave the one-row list in place.
        books.findViewById(R.id.tv_upright).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.tv_grand9).performClick();
        pop.findViewById(R.id.btn_submit).performClick();
        assertEquals("no book for grade 9: the list stays", 1, list.getAdapter().getCount());

        // Opening a book starts the catalogue with that book, saves it under clickBookInfo and
        // sends modifybookinfo as the test's first broadcast.
        click(list, 0);
        Intent mulu = next(books);
        assertEquals(MuLuActivity.class.getName(), mulu.getComponent().getClassName());
        assertEquals(3, ((BookItem) mulu.getSerializableExtra("bookitem")).id);
        assertTrue(LePreference.getInstance().getString("clickBookInfo").contains("数学二年级上册"));
        assertEquals("modifybookinfo", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void touchingOutsideTheFilterPanelClosesItAndItsOverlayAndTheNextTapOpensItAgain() throws Exception {
        OnLineBookActivity books = start(OnLineBookActivity.class, new Intent());
        books.findViewById(R.id.tv_upright).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();   // what a touch outside it does
        // Dismissing the panel must also hide gray_layout, the overlay that shows with it.
        assertEquals(View.GONE, books.findViewById(R.id.gray_layout).getVisibility());
        books.findViewById(R.id.tv_upright).performClick();
        // A second tap must show the panel again, so the screen does not treat it as still open
        // after the dismiss.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Only id, subject and name are set. In the catalogue test, subject_id decides between the
     * flat and grouped layouts.
     */
    private static BookItem book(int id, int subject) {
        BookItem b = new BookItem();
        b.id = id;
        b.subject_id = subject;
        b.name = "书" + id;
        return b;
    }

    @Test
    public void catalogueListsLessonsFlatOrGroupedAndOpensTheBookPages() throws Exception {
        // Subject 1 lists two lessons flat. Clicking one passes the lesson and subject id 1 on to
        // BookDetailActivity.
        MuLuActivity english = start(MuLuActivity.class, new Intent().putExtra("bookitem", book(1, 1)));
        ListView flat = english.findViewById(R.id.list_content);
        waitFor(() -> flat.getAdapter() != null);
        assertEquals(2, flat.getAdapter().getCount());
        assertEquals("英文", text(english, R.id.tv_catlog));
        click(flat, 1);
        Intent detail = next(english);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, ((MuLuItem) detail.getSerializableExtra("muluItem")).classes.get(0).id);
        assertEquals(1, detail.getIntExtra("subjid", 0));

        // Subject 2 hides the flat list and shows the grouped view instead.
        MuLuActivity chinese = start(MuLuActivity.class, new Intent().putExtra("bookitem", book(2, 2)));
        View grouped = chinese.findViewById(R.id.content_views);
        waitFor(() -> grouped.getVisibility() == View.VISIBLE && chinese.findViewById(R.id.list_content).getVisibility() == View.GONE);
    }

    /**
     * Returns the children of one page from index 1 on. Child 0 is left out and the rest are the
     * tappable spots.
     */
    private static List<View> hotspots(ScrollLayout pages, int page) {
        ViewGroup p = (ViewGroup) pages.getChildAt(page);
        List<View> out = new ArrayList<View>();
        for (int i = 1; i < p.getChildCount(); i++) out.add(p.getChildAt(i));
        return out;
    }

    @Test
    public void englishPageShowsAndPlaysAHotspotInTurnAndSwipes() throws Exception {
        MuLuItem lesson = new MuLuItem();
        lesson.classes = new ArrayList<ClassItem>();
        ClassItem c = new ClassItem();
        c.id = 101;
        c.title = "Hello";
        lesson.classes.add(c);
        BookDetailActivity d = start(BookDetailActivity.class, new Intent().putExtra("muluItem", lesson).putExtra("subjid", 1));
        ScrollLayout pages = d.findViewById(R.id.ScrollLayoutTest);
        // This lesson builds two pages.
        waitFor(() -> pages.getChildCount() == 2);
        assertEquals("Hello", d.getTitleStr());
        View hot = hotspots(pages, 0).get(0);
        // The first tap on a spot pushes its English voice and shows its text in a popup. A second
        // tap on the same spot pushes the Chinese voice.
        hot.performClick();
        waitPlay("/res/xueban/h1en.mp3");
        assertEquals("Hello!", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_question)).getText().toString());
        hot.performClick();
        waitPlay("/res/xueban/h1zh.mp3");
        // STOP closes the popup. On English pages it starts nothing else, so only the two tapped
        // pushes exist.
        fromDevice(STOP);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("English pages are not read by themselves", 2, count("playsingle"));

        // Layout gives the pages a 480 px width, which the swipe is measured against. Dragging
        // left from x 400 to x 100 within 40 ms moves to screen 1.
        pages.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 400, 100, 0));
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 250, 100, 0));
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, pages.getCurScreen());
    }

    @Test
    public void chinesePagesAreReadAloudPageByPageUntilTheLastAndPause() throws Exception {
        ClassItem c = new ClassItem();
        c.id = 201;
        c.title = "天地人";
        // Chinese pages read themselves: each STOP pushes the next voice, h3 then h4 then h5,
        // moving across pages. The last voice is on screen 1.
        BookDetailActivity d = start(BookDetailActivity.class, new Intent().putExtra("ClassItem", c).putExtra("subjid", 2));
        ScrollLayout pages = d.findViewById(R.id.ScrollLayoutTest);
        waitPlay("/res/xueban/h3zh.mp3");
        fromDevice(STOP);
        waitPlay("/res/xueban/h4zh.mp3");
        fromDevice(STOP);
        waitPlay("/res/xueban/h5zh.mp3");
        assertEquals(1, pages.getCurScreen());
        // A STOP after the last voice keeps the last page and pushes nothing, which leaves three
        // pushes.
        fromDevice(STOP);
        assertEquals("the last page stays", 1, pages.getCurScreen());
        assertEquals(3, count("playsingle"));

        TextView pause = d.findViewById(R.id.tv_upright);
        // The top-right button pauses the device and relabels itself.
        pause.performClick();
        waitFor(() -> count("\"pause\"") == 1);
        assertEquals("继续", pause.getText().toString());
        // Code -1 from the device raises the push-failure toast here too.
        fromDevice("{\"code\":-1}");
        assertEquals("推送到设备失败，请检查设备是否在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookPagesThatCannotBeLoadedCloseTheLoadingAndSaySo() throws Exception {
        // Stopping the base class's HTTP server makes the page request fail. The screen must still
        // hide its loading view and toast the failure.
        server.stop();
        ClassItem c = new ClassItem();
        c.id = 201;
        BookDetailActivity d = start(BookDetailActivity.class, new Intent().putExtra("ClassItem", c).putExtra("subjid", 2));
        waitFor(() -> !d.isShowLoading());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idiomsPlayEachPageAndItsLabelsAndLoadMoreAtTheLastPage() throws Exception {
        ChengyuStudyModeActivity s = start(ChengyuStudyModeActivity.class, new Intent());
        ScrollLayout pages = s.findViewById(R.id.ScrollLayoutTest);
        // The first load builds ten pages.
        waitFor(() -> pages.getChildCount() == 10);
        View page = pages.getChildAt(0);
        // Each page spells its idiom across four text views, so the joined text has four
        // characters.
        String idiom = ((TextView) page.findViewById(R.id.tv11)).getText() + "" + ((TextView) page.findViewById(R.id.tv22)).getText()
                + ((TextView) page.findViewById(R.id.tv33)).getText() + ((TextView) page.findViewById(R.id.tv44)).getText();
        assertEquals(4, idiom.length());
        // The page's own voice is pushed once it shows. The last pushed url is that voice.
        waitFor(() -> count("playsingle") == 1);
        String voice = new JSONObject(pushed.get(pushed.size() - 1)).getString("url");
        page.findViewById(R.id.tv_labeljx).performClick();
        // The analysis label pushes a file named after the voice with _analyze before .mp3.
        // Cutting from the index of /res/ leaves only the path, which is matched as the url's
        // ending.
        waitPlay(voice.replace(".mp3", "_analyze.mp3").substring(voice.indexOf("/res/")));

        // Moving to the last of the ten pages (index 9) loads ten more.
        pages.setToScreen(9);
        waitFor(() -> pages.getChildCount() == 20);
    }

    @Test
    public void webPageOpensTheForumSettingOrTheGivenAddressAndBackStepsHistory() throws Exception {
        WebViewContainerActivity forum = start(WebViewContainerActivity.class, new Intent());
        WebView web = forum.findViewById(R.id.webView1);
        // Without extras the forum_url string resource is loaded, and in tests it points at the
        // local host.
        assertEquals(forum.getString(R.string.forum_url), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1"));

        // With h5url and speak set, the given address is loaded and the screen gets its own title.
        WebViewContainerActivity page = start(WebViewContainerActivity.class, new Intent().putExtra("h5url", url("/forum")).putExtra("speak", "1"));
        WebView w = page.findViewById(R.id.webView1);
        assertEquals(url("/forum"), shadowOf(w).getLastLoadedUrl());
        assertEquals("一波学堂育儿搜索", page.getTitleStr());
        // When the WebView can go back, the back key steps its history once and leaves the
        // activity open.
        shadowOf(w).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }
}
