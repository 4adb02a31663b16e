/*
 * Robolectric tests, run signed in through SignedInTestBase, of the story, radio, picture-book,
 * recording, recorded-story and search screens. Each test opens a screen, waits until its data has
 * loaded, drives it by clicks, and then checks the intent it started, the toast it showed, or what
 * the api helper reads back from the server afterwards, such as the playlist, favourites,
 * downloads and uploaded recordings. The static helpers at the top keep these steps short and are
 * shared by all tests. Screens that push to a device while none is linked are expected to show the
 * device-offline toast.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.ChoiceActivity;
import com.letv.yiboxuetang.activity.DevicePropertyActivity;
import com.letv.yiboxuetang.activity.CustomExpandListActivity;
import com.letv.yiboxuetang.activity.PrivateStoryActivity;
import com.letv.yiboxuetang.activity.RadioDetailActivity;
import com.letv.yiboxuetang.activity.RadioStationActivity;
import com.letv.yiboxuetang.activity.RecordActivity;
import com.letv.yiboxuetang.activity.SearchActivity2;
import com.letv.yiboxuetang.activity.ShareStoryDetailInfoActivity;
import com.letv.yiboxuetang.activity.StoryDetailActivity;
import com.letv.yiboxuetang.model.BookItem;
import com.letv.yiboxuetang.model.CarlaClassicVo;
import com.letv.yiboxuetang.model.LeHotDynamicItem;
import com.letv.yiboxuetang.model.LePlaybackRecordItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.util.LeConfig;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

public class StoryTest extends SignedInTestBase {

    /** Opens the screen and waits until what it loaded shows. */
    static <T extends Activity> T openWhen(Class<T> c, Intent i, Predicate<T> loaded) throws Exception {
        // The predicate is handed to waitFor, so it must hold up while views are still empty, as
        // count's -1 lets it.
        T a = open(c, i);
        waitFor(() -> loaded.test(a));
        return a;
    }

    /** An album's page, once its episodes are listed. */
    static StoryDetailActivity album(int id) throws Exception {
        // Both the title and at least one episode row are needed, since the two may fill at
        // different times; the id extra is the album id.
        return openWhen(StoryDetailActivity.class, new Intent().putExtra("id", id), a -> text(a, R.id.name).length() > 0
                && ((RecyclerView) a.findViewById(R.id.rv_content)).getAdapter().getItemCount() > 0);
    }

    static int count(Activity a, int list) {
        Adapter adapter = ((AdapterView<?>) a.findViewById(list)).getAdapter();
        // -1 while the list has no adapter yet, so a predicate such as count == 2 stays false
        // instead of throwing.
        return adapter == null ? -1 : adapter.getCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        // Removes the intent from the shadow's record, so a second call gives the following start
        // or null.
        return shadowOf(a).getNextStartedActivity();
    }

    static void toastSays(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The positive button of the dialog on top. */
    static void clickDialog() {
        // Assumes the latest dialog has a dialog_positive view; otherwise findViewById gives null
        // and the click throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    static void clickItem(AbsListView list, int position) {
        // The click carries a freshly built row rather than the one on screen, and the position
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void radioStationListsRecommendationsAndCategoriesAndPushesToAnOfflineDevice() throws Exception {
        // Loaded means seven grid items, three recommendations and a filled scenery row.
        RadioStationActivity radio = openWhen(RadioStationActivity.class, new Intent(), a -> count(a, R.id.bottom_gridview) == 7
                && ((ViewGroup) a.findViewById(R.id.h_layout)).getChildCount() == 3
                && ((ViewGroup) a.findViewById(R.id.scenery_first_layout)).getChildCount() > 0);
        ViewGroup recommend = (ViewGroup) radio.findViewById(R.id.h_layout);
        AbsListView grid = (AbsListView) radio.findViewById(R.id.bottom_gridview);
        for (int row : new int[]{R.id.age_range_first_layout, R.id.scenery_first_layout}) {
            TextView button = (TextView) ((ViewGroup) radio.findViewById(row)).getChildAt(0);
            // 4.5 is the WCAG AA contrast ratio for normal text; the cast expects each filter
            // button's background to be a GradientDrawable.
            assertTrue(button.getText() + " reads on its button", ColorUtils.calculateContrast(button.getCurrentTextColor(),
                    ((GradientDrawable) button.getBackground()).getColor().getDefaultColor()) >= 4.5);
        }
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.root_view).performClick();
        assertEquals(ChoiceActivity.class.getName(), next(radio).getComponent().getClassName());
        // Tapping a recommendation's image pushes it to the device, which with no device connected
        // shows the offline toast.
        recommend.getChildAt(0).findViewById(R.id.img).performClick();
        toastSays("设备不在线");
        assertFalse(LeConfig.isDeviceConnect);
    }

    @Test
    public void choiceListsACategoryAndOpensAnAlbum() throws Exception {
        ChoiceActivity choice = openWhen(ChoiceActivity.class, new Intent().putExtra("TabFragment", true).putExtra("category", "寓言故事"),
                a -> count(a, R.id.content_views) == 2);
        AbsListView grid = (AbsListView) choice.findViewById(R.id.content_views);
        clickItem(grid, 1);
        Intent detail = next(choice);
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The second item of the category opens the album with id 302.
        assertEquals(302, detail.getIntExtra("id", -1));
    }

    @Test
    public void picturebooksExpandToEpisodesThatPushToTheDevice() throws Exception {
        CustomExpandListActivity books = openWhen(CustomExpandListActivity.class, new Intent().putExtra("TabFragment", true),
                a -> count(a, R.id.province) == 1);
        ExpandableListView list = (ExpandableListView) books.findViewById(R.id.province);
        // Position 0 is the first group header, so this click expands the group; the wait lasts
        // until its two episodes are loaded.
        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        // With group 0 open, flat position 1 is its first episode, and clicking it pushes to the
        // device.
        list.performItemClick(null, 1, 0);
        toastSays("设备不在线");
    }

    @Test
    public void storyDetailShowsEpisodesAndKeepsPlaylistFavouriteDownloadAndRating() throws Exception {
        StoryDetailActivity story = album(301);
        assertEquals("龟兔赛跑", text(story, R.id.name));
        RecyclerView rv = (RecyclerView) story.findViewById(R.id.rv_content);
        // Without a measure and layout the list binds no rows and findViewHolderForAdapterPosition
        // gives null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(3, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.menu_playlist).performClick();
        row.findViewById(R.id.menu_like).performClick();
        row.findViewById(R.id.menu_download).performClick();
        toastSays("已成功加入下载列表");
        // The taps must have reached the server: one playlist entry and a favourite whose
        // foreign_id reads 3011.
        assertEquals(1, new JSONArray(api("member/play_list_item", "GET").data).length());
        assertTrue(api("member/favorite", "GET", "category", "radio", "r_type", "1").data.contains("\"foreign_id\":3011"));
        // A second download of the same episode is refused with a toast, and the server still
        // counts one download.
        row.findViewById(R.id.menu_download).performClick();
        toastSays("您已添加下载，请勿重复添加");
        assertEquals(1, new JSONObject(api("member/downloaded", "GET").data).getInt("total"));

        // Rating opens a dialog; its positive button sends the rating and the thanks toast
        // follows.
        story.findViewById(R.id.marking_img).performClick();
        clickDialog();
        toastSays("感谢您的评分!");
    }

    @Test
    public void anAlbumListsItsEpisodesWhenTheAppHasNoUserLoaded() throws Exception {
        LeXiaoXiaoBanApp.getInstance().setUser(null);   // the user stays stored
        Handler main = new Handler(Looper.getMainLooper());   // background work starts once the screen is up, as on a busy phone
        // Each AsyncTask is first posted to the main looper and only then handed to the pool, so
        // no task starts until the main looper next runs queued work.
        ShadowPausedAsyncTask.overrideExecutor(task -> main.post(() -> AsyncTask.THREAD_POOL_EXECUTOR.execute(task)));
        assertEquals(3, ((RecyclerView) album(301).findViewById(R.id.rv_content)).getAdapter().getItemCount());
    }

    @Test
    public void anEpisodePushedFromItsAlbumIsNamedOnThePanelAndHighlightedInTheAlbum() throws Exception {
        ShadowChoreographer.setPaused(true);   // the panel's record spins while the device plays
        link();
        DevicePropertyActivity panel = open(DevicePropertyActivity.class, new Intent());
        StoryDetailActivity story = album(301);
        RecyclerView rv = (RecyclerView) story.findViewById(R.id.rv_content);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Clicking the second episode row pushes it; the panel opened earlier must show its name.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> ((TextView) panel.findViewById(R.id.tv_title)).getText().toString().equals("龟兔赛跑第2集"));
        // Laying out again rebinds the rows, so the played episode's number can show its highlight
        // colour.
        rv.layout(0, 0, 1000, 2000);
        assertEquals(story.getResources().getColor(R.color.txt_e6aa76),
                ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_number)).getCurrentTextColor());
    }

    @Test
    public void radioDetailShowsTheAlbumAndPlaysOnTheDevice() throws Exception {
        RadioDetailActivity radio = openWhen(RadioDetailActivity.class, new Intent().putExtra("id", 307),
                a -> text(a, R.id.tv_author).equals("晚安姐姐"));
        radio.findViewById(R.id.btn_play_pause).performClick();
        // The cover now spins for hours: run only what is due, without moving the clock on.
        for (long end = System.currentTimeMillis() + 10000; !ShadowToast.showedToast("设备不在线"); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void hotStoriesOpenTheRecordingScreen() throws Exception {
        PrivateStoryActivity hot = openWhen(PrivateStoryActivity.class, new Intent().putExtra("titles", "热门推荐"),
                a -> count(a, R.id.content_views) == 2);
        AbsListView grid = (AbsListView) hot.findViewById(R.id.content_views);
        clickItem(grid, 0);
        Intent record = next(hot);
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // The first hot story is handed to the recording screen as a serialized CarlaClassicVo.
        assertEquals("丑小鸭", ((CarlaClassicVo) record.getSerializableExtra("carlaclassic")).name);

        PullToRefreshLayout pull = (PullToRefreshLayout) hot.findViewById(R.id.refresh_view);
        drag(pull, 400, 200);   // a finger drags the grid up past the footer
        // Child 1 of the pull layout is the footer; once it reads the success text the next page
        // has been added, taking the grid from 2 items to 4.
        waitFor(() -> ((TextView) pull.getChildAt(1)).getText().toString().equals("加载成功"));
        assertEquals(4, count(hot, R.id.content_views));
    }

    @Test
    public void recordingFollowsTheLinesAndUploadsAStoryOfMine() throws Exception {
        // The story is fetched from the server and passed in the same form the hot-story grid
        // passes it.
        CarlaClassicVo vo = JsonSerializer.getInstance().deserialize(api("catalog/story/201", "GET").data, CarlaClassicVo.class);
        RecordActivity record = openWhen(RecordActivity.class, new Intent().putExtra("carlaclassic", vo),
                a -> count(a, R.id.record_lines) == 4);
        ListView lines = (ListView) record.findViewById(R.id.record_lines);
        // Item 1 is the second of the four script lines.
        assertEquals("一天，妈妈让她给外婆送点心。", lines.getAdapter().getItem(1));
        View upload = record.findViewById(R.id.record_upload);
        // The first click starts recording and disables upload; the second stops it and enables
        // upload.
        record.findViewById(R.id.record_btn).performClick();
        assertFalse(upload.isEnabled());
        record.findViewById(R.id.record_btn).performClick();
        assertTrue(upload.isEnabled());
        File voice = new File(Environment.getExternalStorageDirectory(), "xiaoxiaoban/record_201.amr");
        // The voice file's bytes begin with the AMR file header "#!AMR".
        new FileOutputStream(voice).write(new byte[]{'#', '!', 'A', 'M', 'R'});
        upload.performClick();
        toastSays("上传成功，可在我的故事中查看");
        String mine = api("member/dub", "GET", "member_id", PHONE).data;
        // After the upload the account's recordings total two, one of them named 小红帽.
        assertEquals(2, new JSONObject(mine).getInt("total"));
        assertTrue(mine.contains("\"dub_name\":\"小红帽\""));
    }

    /** The account's first recorded story, opened from its item. */
    private static ShareStoryDetailInfoActivity myRecording() throws Exception {
        JSONObject mine = new JSONObject(api("member/dub", "GET", "member_id", PHONE).data).getJSONArray("data").getJSONObject(0);
        LeHotDynamicItem item = JsonSerializer.getInstance().deserialize(mine.toString(), LeHotDynamicItem.class);
        // count >= 0 waits only until the comment list has an adapter, since count gives -1 before
        // that.
        return openWhen(ShareStoryDetailInfoActivity.class, new Intent().putExtra("rank_map", item), a -> count(a, R.id.commentlist) >= 0);
    }

    /** Starts downloading the story the screen shows, confirmed on mobile data. */
    private static void startDownload(ShareStoryDetailInfoActivity dub) throws Exception {
        dub.findViewById(R.id.playbtn).performClick();
        // The first dialog confirms the download; idling lets the mobile-data warning appear
        // before its negative button is pressed.
        clickDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();   // 继续下载 on mobile data
    }

    /** Downloads the story the screen shows, confirmed on mobile data. */
    private static void download(ShareStoryDetailInfoActivity dub) throws Exception {
        startDownload(dub);
        toastSays("下载完毕，再次点击【开始】播放");
    }

    @Test
    public void aRecordedStoryDownloadsItsTemplateAndPlays() throws Exception {
        ShareStoryDetailInfoActivity dub = myRecording();
        download(dub);
        // ShadowMediaPlayer.MediaInfo takes the duration and the preparation delay in ms: 5000 ms
        // with no delay, which the screen should show as " / 00:05".
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        dub.findViewById(R.id.playbtn).performClick();
        SurfaceView video = dub.findViewById(R.id.sv_video);   // its surface appears, as on a phone
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(video.getHolder());
        waitFor(() -> ((TextView) dub.findViewById(R.id.endtime)).getText().toString().equals(" / 00:05"));
    }

    @Test
    public void aRecentlyPlayedStoryDownloadsItsTemplate() throws Exception {
        JSONObject story = new JSONObject(api("catalog/story/201", "GET").data);
        // A recent-play item built from story 201's name and url must lead the screen to the same
        // template download as a recorded story.
        LePlaybackRecordItem played = new LePlaybackRecordItem();
        played.catalog = "story";
        played.entity_id = 201;
        played.name = story.getString("name");
        played.story_template = story.getString("url");
        download(open(ShareStoryDetailInfoActivity.class, new Intent().putExtra("recentplayitem", played)));
    }

    @Test
    public void leavingTheScreenMidDownloadStopsItAndItCanStartAgain() throws Exception {
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below to build the template URL.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {   // half the file, then the rest once the test lets it go
            // The declared length is 8192 bytes, but only the first 4096 are flushed, so the
            // download stays in progress until the latch is released.
            exchange.sendResponseHeaders(200, 8192);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            try {
                rest.await();
            } catch (InterruptedException e) {
                // An interrupted wait ends the handler without sending the second half.
                return;
            }
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        slow.start();
        LePlaybackRecordItem played = new LePlaybackRecordItem();
        played.catalog = "story";
        played.entity_id = 201;
        played.name = "小红帽";
        played.story_template = "http://127.0.0.1:" + slow.getAddress().getPort() + "/story.mp4";
        ActivityController<ShareStoryDetailInfoActivity> screen = Robolectric.buildActivity(ShareStoryDetailInfoActivity.class,
                new Intent().putExtra("recentplayitem", played)).setup();
        ShareStoryDetailInfoActivity dub = screen.get();
        View play = dub.findViewById(R.id.playbtn);
        startDownload(dub);
        // The play button disappears once the download is running, so the pause below lands
        // mid-download.
        waitFor(() -> play.getVisibility() == View.GONE);
        screen.pause();
        // The thread is read through reflection so the test can wait for it to end after the rest
        // of the file is let through.
        Thread download = ReflectionHelpers.getField(dub, "mDownloadingThread");
        rest.countDown();
        waitFor(() -> !download.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        // Although the file did finish arriving after the pause, no completion toast may show and
        // no file may stay at the path named after the story.
        assertFalse("下载完毕，再次点击【开始】播放".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xiaoxiaoban/dub/小红帽.mp4").exists());

        // On resume the play button returns, and a new download now completes at once because the
        // latch is already open.
        screen.resume();
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        clickDialog();
        toastSays("下载完毕，再次点击【开始】播放");
        slow.stop(0);
    }

    @Test
    public void aRecordedStoryTakesOneLikeEachAndComments() throws Exception {
        ShareStoryDetailInfoActivity dub = myRecording();
        TextView likes = (TextView) dub.findViewById(R.id.zannums);
        // The first tap likes the story; a second is refused with a toast and the count stays at
        // 1.
        likes.performClick();
        toastSays("点赞成功");
        likes.performClick();
        toastSays("已经点过赞了");
        assertEquals("1", likes.getText().toString());

        dub.findViewById(R.id.writecomment).performClick();
        // Submitting an empty comment is refused with a toast and, as the next clickDialog shows,
        // keeps the dialog open.
        clickDialog();
        assertEquals("请填写评论后再发表", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comments)).setText("讲得真好");
        clickDialog();
        waitFor(() -> ((ListView) dub.findViewById(R.id.commentlist)).getCount() == 1);
        assertEquals("共1条评论", ((TextView) dub.findViewById(R.id.commentnums)).getText().toString());
        for (int id : new int[]{R.id.editor, R.id.zannums, R.id.playbtn, R.id.tellone, R.id.writecomment, R.id.pushto,
                R.id.tv_share, R.id.commentlist}) {
            // reachable comes from the base class; each listed view must be reachable by scrolling
            // the page.
            assertTrue("the page scrolls to each part", reachable(dub.findViewById(id)));
        }

        dub.findViewById(R.id.tellone).performClick();
        // peekNextStartedActivity waits without consuming, so next can still read the start.
        waitFor(() -> shadowOf(dub).peekNextStartedActivity() != null);
        assertEquals(RecordActivity.class.getName(), next(dub).getComponent().getClassName());
    }

    @Test
    public void searchFindsAlbumsEpisodesAndBooksAndIgnoresAnEmptyText() throws Exception {
        SearchActivity2 search = open(SearchActivity2.class, new Intent());
        ListView list = (ListView) search.findViewById(R.id.listview);
        // With an empty box the search button must not start a request.
        search.findViewById(R.id.cancel).performClick();
        assertFalse("nothing is asked for", search.isShowLoading());
        ((EditText) search.findViewById(R.id.editbox)).setText("乌");
        search.findViewById(R.id.cancel).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        clickItem(list, 0);
        // The first of the three results answers with a toast rather than a screen.
        assertEquals("仅限高配版使用!", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.editbox)).setText("晚安");
        search.findViewById(R.id.cancel).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        clickItem(list, 0);
        Intent detail = next(search);
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first of two results opens the album with id 307.
        assertEquals(307, detail.getIntExtra("id", -1));
        ((EditText) search.findViewById(R.id.editbox)).setText("数学");
        search.findViewById(R.id.cancel).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        clickItem(list, 0);
        // The single book result passes its BookItem, with id 3.
        assertEquals(3, ((BookItem) next(search).getSerializableExtra("bookitem")).id);
        ((EditText) search.findViewById(R.id.editbox)).setText("小兔子");   // an album, its episode, then a learning item
        search.findViewById(R.id.cancel).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        clickItem(list, 2);
        Intent play = next(search);
        // The third result, a learning item, starts playback with a one-item list at position 0.
        assertEquals(1, ((ArrayList<?>) play.getSerializableExtra("listdata")).size());
        assertEquals(0, play.getIntExtra("id_position", -1));
    }
}
