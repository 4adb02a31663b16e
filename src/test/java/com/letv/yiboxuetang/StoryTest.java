package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.LeConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class StoryTest extends SignedInTestBase {

    static <T extends Activity> T openSettled(Class<T> c, Intent i) throws Exception {
        T a = open(c, i);
        settle();
        return a;
    }

    /** Lets the requests a screen started come back. */
    static void settle() throws Exception {
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void toastSays(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The positive button of the dialog on top. */
    static void clickDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    static void clickItem(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void radioStationListsRecommendationsAndCategoriesAndPushesToAnOfflineDevice() throws Exception {
        RadioStationActivity radio = openSettled(RadioStationActivity.class, new Intent());
        ViewGroup recommend = (ViewGroup) radio.findViewById(R.id.h_layout);
        assertEquals(3, recommend.getChildCount());
        AbsListView grid = (AbsListView) radio.findViewById(R.id.bottom_gridview);
        assertEquals(7, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.root_view).performClick();
        assertEquals(ChoiceActivity.class.getName(), next(radio).getComponent().getClassName());
        recommend.getChildAt(0).findViewById(R.id.img).performClick();
        toastSays("设备不在线");
        assertFalse(LeConfig.isDeviceConnect);
    }

    @Test
    public void choiceListsACategoryAndOpensAnAlbum() throws Exception {
        ChoiceActivity choice = openSettled(ChoiceActivity.class, new Intent().putExtra("TabFragment", true).putExtra("category", "寓言故事"));
        AbsListView grid = (AbsListView) choice.findViewById(R.id.content_views);
        assertEquals(2, grid.getAdapter().getCount());
        clickItem(grid, 1);
        Intent detail = next(choice);
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(302, detail.getIntExtra("id", -1));
    }

    @Test
    public void picturebooksExpandToEpisodesThatPushToTheDevice() throws Exception {
        CustomExpandListActivity books = openSettled(CustomExpandListActivity.class, new Intent().putExtra("TabFragment", true));
        ExpandableListView list = (ExpandableListView) books.findViewById(R.id.province);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        list.performItemClick(null, 0, 0);
        settle();
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.performItemClick(null, 1, 0);
        toastSays("设备不在线");
    }

    @Test
    public void storyDetailShowsEpisodesAndKeepsPlaylistFavouriteDownloadAndRating() throws Exception {
        StoryDetailActivity story = openSettled(StoryDetailActivity.class, new Intent().putExtra("id", 301));
        assertEquals("龟兔赛跑", ((TextView) story.findViewById(R.id.name)).getText().toString());
        RecyclerView rv = (RecyclerView) story.findViewById(R.id.rv_content);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(3, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.menu_playlist).performClick();
        row.findViewById(R.id.menu_like).performClick();
        row.findViewById(R.id.menu_download).performClick();
        toastSays("已成功加入下载列表");
        assertEquals(1, new JSONArray(api("member/play_list_item", "GET").data).length());
        assertTrue(api("member/favorite", "GET", "category", "radio", "r_type", "1").data.contains("\"foreign_id\":3011"));
        row.findViewById(R.id.menu_download).performClick();
        toastSays("您已添加下载，请勿重复添加");
        assertEquals(1, new JSONObject(api("member/downloaded", "GET").data).getInt("total"));

        story.findViewById(R.id.marking_img).performClick();
        clickDialog();
        toastSays("感谢您的评分!");
    }

    @Test
    public void anEpisodePushedFromItsAlbumIsNamedOnThePanelAndHighlightedInTheAlbum() throws Exception {
        ShadowChoreographer.setPaused(true);   // the panel's record spins while the device plays
        link();
        DevicePropertyActivity panel = open(DevicePropertyActivity.class, new Intent());
        StoryDetailActivity story = openSettled(StoryDetailActivity.class, new Intent().putExtra("id", 301));
        RecyclerView rv = (RecyclerView) story.findViewById(R.id.rv_content);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> ((TextView) panel.findViewById(R.id.tv_title)).getText().toString().equals("龟兔赛跑第2集"));
        rv.layout(0, 0, 1000, 2000);
        assertEquals(story.getResources().getColor(R.color.txt_e6aa76),
                ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_number)).getCurrentTextColor());
    }

    @Test
    public void radioDetailShowsTheAlbumAndPlaysOnTheDevice() throws Exception {
        RadioDetailActivity radio = openSettled(RadioDetailActivity.class, new Intent().putExtra("id", 307));
        assertEquals("晚安姐姐", ((TextView) radio.findViewById(R.id.tv_author)).getText().toString());
        radio.findViewById(R.id.btn_play_pause).performClick();
        // The cover now spins for hours: run only what is due, without moving the clock on.
        for (long end = System.currentTimeMillis() + 10000; !ShadowToast.showedToast("设备不在线"); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void hotStoriesOpenTheRecordingScreen() throws Exception {
        PrivateStoryActivity hot = openSettled(PrivateStoryActivity.class, new Intent().putExtra("titles", "热门推荐"));
        AbsListView grid = (AbsListView) hot.findViewById(R.id.content_views);
        assertEquals(2, grid.getAdapter().getCount());
        clickItem(grid, 0);
        Intent record = next(hot);
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("丑小鸭", ((CarlaClassicVo) record.getSerializableExtra("carlaclassic")).name);
    }

    @Test
    public void recordingFollowsTheLinesAndUploadsAStoryOfMine() throws Exception {
        CarlaClassicVo vo = JsonSerializer.getInstance().deserialize(api("catalog/story/201", "GET").data, CarlaClassicVo.class);
        RecordActivity record = openSettled(RecordActivity.class, new Intent().putExtra("carlaclassic", vo));
        ListView lines = (ListView) record.findViewById(R.id.record_lines);
        assertEquals(4, lines.getAdapter().getCount());
        assertEquals("一天，妈妈让她给外婆送点心。", lines.getAdapter().getItem(1));
        View upload = record.findViewById(R.id.record_upload);
        record.findViewById(R.id.record_btn).performClick();
        assertFalse(upload.isEnabled());
        record.findViewById(R.id.record_btn).performClick();
        assertTrue(upload.isEnabled());
        File voice = new File(Environment.getExternalStorageDirectory(), "xiaoxiaoban/record_201.amr");
        new FileOutputStream(voice).write(new byte[]{'#', '!', 'A', 'M', 'R'});
        upload.performClick();
        toastSays("上传成功，可在我的故事中查看");
        String mine = api("member/dub", "GET", "member_id", PHONE).data;
        assertEquals(2, new JSONObject(mine).getInt("total"));
        assertTrue(mine.contains("\"dub_name\":\"小红帽\""));
    }

    /** The account's first recorded story, opened from its item. */
    private static ShareStoryDetailInfoActivity myRecording() throws Exception {
        JSONObject mine = new JSONObject(api("member/dub", "GET", "member_id", PHONE).data).getJSONArray("data").getJSONObject(0);
        LeHotDynamicItem item = JsonSerializer.getInstance().deserialize(mine.toString(), LeHotDynamicItem.class);
        return openSettled(ShareStoryDetailInfoActivity.class, new Intent().putExtra("rank_map", item));
    }

    @Test
    public void aRecordedStoryDownloadsItsTemplateAndPlays() throws Exception {
        ShareStoryDetailInfoActivity dub = myRecording();
        dub.findViewById(R.id.playbtn).performClick();
        clickDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();   // 继续下载 on mobile data
        toastSays("下载完毕，再次点击【开始】播放");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        dub.findViewById(R.id.playbtn).performClick();
        SurfaceView video = dub.findViewById(R.id.sv_video);   // its surface appears, as on a phone
        for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(video.getHolder());
        waitFor(() -> ((TextView) dub.findViewById(R.id.endtime)).getText().toString().equals(" / 00:05"));
    }

    @Test
    public void aRecordedStoryTakesOneLikeEachAndComments() throws Exception {
        ShareStoryDetailInfoActivity dub = myRecording();
        TextView likes = (TextView) dub.findViewById(R.id.zannums);
        likes.performClick();
        toastSays("点赞成功");
        likes.performClick();
        toastSays("已经点过赞了");
        assertEquals("1", likes.getText().toString());

        dub.findViewById(R.id.writecomment).performClick();
        clickDialog();
        assertEquals("请填写评论后再发表", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comments)).setText("讲得真好");
        clickDialog();
        waitFor(() -> ((ListView) dub.findViewById(R.id.commentlist)).getCount() == 1);
        assertEquals("共1条评论", ((TextView) dub.findViewById(R.id.commentnums)).getText().toString());

        dub.findViewById(R.id.tellone).performClick();
        waitFor(() -> shadowOf(dub).peekNextStartedActivity() != null);
        assertEquals(RecordActivity.class.getName(), next(dub).getComponent().getClassName());
    }

    @Test
    public void searchFindsAlbumsEpisodesAndBooksAndIgnoresAnEmptyText() throws Exception {
        SearchActivity2 search = openSettled(SearchActivity2.class, new Intent());
        ListView list = (ListView) search.findViewById(R.id.listview);
        search.findViewById(R.id.cancel).performClick();
        settle();
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
        ((EditText) search.findViewById(R.id.editbox)).setText("乌");
        search.findViewById(R.id.cancel).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        clickItem(list, 0);
        assertEquals("仅限高配版使用!", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.editbox)).setText("晚安");
        search.findViewById(R.id.cancel).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        clickItem(list, 0);
        Intent detail = next(search);
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(307, detail.getIntExtra("id", -1));
        ((EditText) search.findViewById(R.id.editbox)).setText("数学");
        search.findViewById(R.id.cancel).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        clickItem(list, 0);
        assertEquals(3, ((BookItem) next(search).getSerializableExtra("bookitem")).id);
    }
}
