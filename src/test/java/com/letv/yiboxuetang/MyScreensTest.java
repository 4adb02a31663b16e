/*
 * Robolectric tests that drive the signed-in user's own screens (profile, messages, play list,
 * favourites, recordings, downloads and recent plays) through their views, then check both what
 * the UI shows and what the test server holds. Each test seeds data through api or server, opens
 * an activity with open or openWhen, and waits until its first load is shown before clicking.
 * Several screens share one edit-mode order: the title bar's right button enters edit mode, delete
 * with nothing selected only toasts, then select, delete and sometimes a confirm dialog. Started
 * activities are read back as intents with next rather than run.
 */
package com.letv.yiboxuetang;

import static com.letv.yiboxuetang.StoryTest.clickItem;
import static com.letv.yiboxuetang.StoryTest.next;
import static com.letv.yiboxuetang.StoryTest.album;
import static com.letv.yiboxuetang.StoryTest.count;
import static com.letv.yiboxuetang.StoryTest.openWhen;
import static com.letv.yiboxuetang.StoryTest.text;
import static com.letv.yiboxuetang.StoryTest.toastSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.MessageDetailsActivity;
import com.letv.yiboxuetang.activity.PersonalInformationActivity2;
import com.letv.yiboxuetang.activity.MyDownloadActivity;
import com.letv.yiboxuetang.activity.MyLoveListActivity;
import com.letv.yiboxuetang.activity.MyMessageActivity;
import com.letv.yiboxuetang.activity.MyPlayListActivity;
import com.letv.yiboxuetang.activity.MyVoiceActivity;
import com.letv.yiboxuetang.activity.RecentPlayActivity;
import com.letv.yiboxuetang.activity.SearchActivity;
import com.letv.yiboxuetang.activity.ShareStoryDetailInfoActivity;
import com.letv.yiboxuetang.activity.StoryDetailActivity;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.pulltorefresh.PullableListView;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.util.LeConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyScreensTest extends SignedInTestBase {

    /**
     * GETs a list endpoint through api, passing the key/value pairs on, and returns its "total"
     * field; for example total("member/favorite", "category", "radio", "r_type", "1") counts the
     * radio favourites left on the server.
     */
    private int total(String path, String... kv) throws Exception {
        return new JSONObject(api(path, "GET", kv).data).getInt("total");
    }

    /** The favourites' radio page list, selected and once its first load is shown. */
    private static ListView radioList(MyLoveListActivity love) throws Exception {
        // Switches the pager to the radio page before searching it, so that page's list is created
        // and starts loading.
        love.findViewById(R.id.select_radio).performClick();
        ViewGroup pager = (ViewGroup) love.findViewById(R.id.vpager);
        // One-element array, because the lambda can only assign into an effectively final local.
        ListView[] lists = new ListView[1];
        // Every pager child is searched rather than one index, and the PullableListView among them
        // is taken as the radio list.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i).findViewById(R.id.content_views);
                if (v instanceof PullableListView) lists[0] = (ListView) v;
            }
            // An adapter is only present once the first load has been shown, so an empty page
            // still passes with a count of 0.
            return lists[0] != null && lists[0].getAdapter() != null;
        });
        return lists[0];
    }

    @Test
    public void profileLoadsAndSavesTheParentsName() throws Exception {
        // Waits until loading ends and the nickname field holds the name the server returns for
        // the signed-in parent.
        PersonalInformationActivity2 profile = openWhen(PersonalInformationActivity2.class, new Intent(),
                a -> !a.isShowLoading() && text(a, R.id.edit_parent_nickname).equals("小明妈妈"));
        EditText name = (EditText) profile.findViewById(R.id.edit_parent_nickname);
        name.setText("小明爸爸");
        // The right title button submits the profile.
        profile.getbtn_right().performClick();
        // The save runs asynchronously, so the member record is polled straight from the server
        // until the new name appears.
        waitFor(() -> HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/" + Tools.restoreLeUser().sno, null, "GET").data.contains("小明爸爸"));
        toastSays("提交成功");
    }

    @Test
    public void profileSendsTheCallnameItShows() throws Exception {
        // Set on the in-memory user before the screen opens, so the screen reads it from there.
        LeXiaoXiaoBanApp.getInstance().getUser_2().callname = "奶奶";
        PersonalInformationActivity2 profile = openWhen(PersonalInformationActivity2.class, new Intent(),
                a -> !a.isShowLoading() && text(a, R.id.edit_parent_nickname).equals("小明妈妈"));
        assertEquals("奶奶", text(profile, R.id.tv_ch));
        profile.getbtn_right().performClick();
        toastSays("提交成功");
        // The submitted member record must carry the callname the screen showed.
        assertTrue(HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/" + Tools.restoreLeUser().sno, null, "GET").data
                .contains("\"callname\":\"奶奶\""));
    }

    @Test
    public void profileOpensForAParentWithoutCallnameOrMachine() throws Exception {
        LeUser me = LeXiaoXiaoBanApp.getInstance().getUser_2();
        // Both fields are nulled to check the screen still loads; only the nickname is asserted.
        me.callname = null;
        me.machine = null;
        PersonalInformationActivity2 profile = openWhen(PersonalInformationActivity2.class, new Intent(), a -> !a.isShowLoading());
        assertEquals("小明妈妈", text(profile, R.id.edit_parent_nickname));
    }

    @Test
    public void messagesOpenAsReadAndAreDeletedBySelection() throws Exception {
        // The server starts with two messages, so the list is ready once it shows two rows.
        MyMessageActivity messages = openWhen(MyMessageActivity.class, new Intent(), a -> count(a, R.id.content_views) == 2);
        ListView list = (ListView) messages.findViewById(R.id.content_views);
        clickItem(list, 0);
        Intent detail = next(messages);
        assertEquals(MessageDetailsActivity.class.getName(), detail.getComponent().getClassName());
        openWhen(MessageDetailsActivity.class, detail, a -> text(a, R.id.title).equals("新故事上线"));
        // Opening a message's detail marks it read on the server, checked on the first entry of
        // the message list.
        assertTrue(new JSONObject(api("member/message", "GET").data).getJSONArray("data").getJSONObject(0).getBoolean("read"));

        Button edit = messages.getbtn_right();
        // The edit button shows its state only through its background drawable, not text.
        assertEquals("the title bar's edit button has only its picture", "", edit.getText().toString());
        assertEquals(R.drawable.edit_btn, shadowOf(edit.getBackground()).getCreatedFromResId());
        edit.performClick();
        // After entering edit mode the background switches to the cancel drawable.
        assertEquals(R.drawable.cancle, shadowOf(edit.getBackground()).getCreatedFromResId());
        messages.findViewById(R.id.delete).performClick();
        // Delete with no selection only toasts and sends nothing.
        assertEquals("请选择删除条目", ShadowToast.getTextOfLatestToast());
        messages.findViewById(R.id.select).performClick();
        messages.findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Selecting and deleting empties both the list and the server's message total.
        assertEquals(0, total("member/message"));
    }

    @Test
    public void withNoMessagesTheEditButtonStillOpensTheBottomBar() throws Exception {
        // Deletes every message by id through the API so the screen loads an empty list.
        JSONArray all = new JSONObject(api("member/message", "GET").data).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) api("member/message/" + all.getJSONObject(i).getInt("id"), "DELETE");
        MyMessageActivity messages = open(MyMessageActivity.class, new Intent());
        waitFor(() -> !messages.isShowLoading());
        // Even with no rows, edit mode must show the bottom bar with its select and delete
        // buttons.
        messages.getbtn_right().performClick();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.bottomlyt).getVisibility());
    }

    @Test
    public void playlistPushesAnItemAndDeletesTheSelection() throws Exception {
        // Seeds one play list item, episode 3071 of album 307.
        api("member/play_list_item", "POST", "episode_id", "3071", "album_id", "307", "type", "1");
        MyPlayListActivity playlist = openWhen(MyPlayListActivity.class, new Intent(), a -> count(a, R.id.content_views) == 1);
        ListView list = (ListView) playlist.findViewById(R.id.content_views);
        clickItem(list, 0);
        // The device is not linked in this test, so tapping a row only reports the device offline.
        toastSays("设备不在线");
        playlist.getbtn_right().performClick();
        playlist.findViewById(R.id.delete).performClick();
        assertEquals("请选择删除条目", ShadowToast.getTextOfLatestToast());
        // In edit mode a row tap selects the row instead of pushing it.
        clickItem(list, 0);
        playlist.findViewById(R.id.delete).performClick();
        // This endpoint returns a bare JSON array, so its length is the item count.
        waitFor(() -> new JSONArray(api("member/play_list_item", "GET").data).length() == 0);
    }

    @Test
    public void favouriteStoriesOpenTheirAlbumAndAreDeleted() throws Exception {
        // The favourite is posted under the cartoon category, but the screen lists it on its radio
        // page and total counts it with category radio.
        api("member/favorite", "POST", "foreign_id", "3052", "category", "cartoon");
        MyLoveListActivity love = open(MyLoveListActivity.class, new Intent());
        ListView radio = radioList(love);
        waitFor(() -> radio.getAdapter().getCount() == 1);
        clickItem(radio, 0);
        Intent detail = next(love);
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Favourite 3052 opens its album, id 305, not the episode itself.
        assertEquals(305, detail.getIntExtra("id", -1));
        love.getbtn_right().performClick();
        love.findViewById(R.id.delete).performClick();
        // This screen's empty-selection toast differs from the messages screen's.
        assertEquals("未选中任何条目!", ShadowToast.getTextOfLatestToast());
        love.findViewById(R.id.select).performClick();
        love.findViewById(R.id.delete).performClick();
        // Deletion here waits for a confirm dialog before the request is sent.
        StoryTest.clickDialog();
        toastSays("删除成功");
        assertEquals(0, total("member/favorite", "category", "radio", "r_type", "1"));
    }

    @Test
    public void aFavouriteAddedAfterAnEmptyRadioPageShowsOnPullDown() throws Exception {
        ListView radio = radioList(open(MyLoveListActivity.class, new Intent()));
        // The radio page first loads empty; the favourite is added only afterwards.
        assertEquals(0, radio.getAdapter().getCount());
        api("member/favorite", "POST", "foreign_id", "3052", "category", "cartoon");
        // Drags the list's parent from 100 to 500, a downward pull, so the page reloads and picks
        // up the new favourite.
        drag((View) radio.getParent(), 100, 500);
        waitFor(() -> radio.getAdapter().getCount() == 1);
    }

    @Test
    public void myStoriesOpenTheRecordingAndAreDeleted() throws Exception {
        // The server starts with one recording for this user.
        MyVoiceActivity mine = openWhen(MyVoiceActivity.class, new Intent(), a -> count(a, R.id.content_views) == 1);
        AbsListView grid = (AbsListView) mine.findViewById(R.id.content_views);
        ViewGroup pull = (ViewGroup) mine.findViewById(R.id.refresh_view);
        // An upward drag from 500 to 100 asks for the next page.
        drag(pull, 500, 100);
        TextView footer = (TextView) pull.getChildAt(1);   // the layout's header is child 0, its footer child 1
        // Waits for the footer's success text and for the grid to settle back at top 0; the next
        // assertion shows the extra page added no rows.
        waitFor(() -> footer.getText().toString().equals("加载成功") && grid.getTop() == 0);
        assertEquals(1, grid.getAdapter().getCount());
        clickItem(grid, 0);
        Intent detail = next(mine);
        assertEquals(ShareStoryDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        mine.getbtn_right().performClick();
        mine.findViewById(R.id.delete).performClick();
        assertEquals("未选中任何条目!", ShadowToast.getTextOfLatestToast());
        mine.findViewById(R.id.select).performClick();
        mine.findViewById(R.id.delete).performClick();
        StoryTest.clickDialog();
        waitFor(() -> grid.getAdapter().getCount() == 0);
        // Recordings are counted on the server by member_id.
        assertEquals(0, total("member/dub", "member_id", PHONE));
    }

    @Test
    public void downloadsShowTheirStateAndOnlyFinishedOnesPlay() throws Exception {
        // Two downloads of album 301 are seeded, then the server's download state is set for
        // episode 3012 only, which the screen later shows as one waiting row and one finished row.
        api("member/downloaded", "POST", "a_id", "301", "e_id", "3011", "type", "1");
        api("member/downloaded", "POST", "a_id", "301", "e_id", "3012", "type", "1");
        server.downloadState(PHONE, 3012, 30);
        // Unlike the play list test, link() runs first, so pushing a finished download later
        // succeeds.
        link();
        MyDownloadActivity downloads = open(MyDownloadActivity.class, new Intent());
        // The bottom bar stays hidden until edit mode is entered.
        assertEquals("no 全选/删除 before editing", View.GONE, downloads.findViewById(R.id.rl_mydownload_bottom).getVisibility());
        RecyclerView rv = (RecyclerView) downloads.findViewById(R.id.rv_mydownload);
        View[] waitingAndDone = new View[2];
        waitFor(() -> {
            // A RecyclerView under Robolectric has no child rows until measured and laid out, so
            // this is redone on every poll as data arrives.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView state = (TextView) rv.getChildAt(i).findViewById(R.id.tv_download_status);
                // Rows are found by their status text, not by position, since the order is not
                // asserted.
                if (state != null && state.getText().toString().equals("待下载")) waitingAndDone[0] = rv.getChildAt(i);
                if (state != null && state.getText().toString().equals("已下载")) waitingAndDone[1] = rv.getChildAt(i);
            }
            return waitingAndDone[0] != null && waitingAndDone[1] != null;
        });
        waitingAndDone[0].performClick();
        // A waiting download refuses to play.
        assertEquals("请下载完成后播放", ShadowToast.getTextOfLatestToast());
        waitingAndDone[1].performClick();
        toastSays("已推送到播放");
        // Delete before edit mode toasts instead of asking for confirmation.
        downloads.findViewById(R.id.tv_delect).performClick();
        assertEquals("请先选择，或没有可以下载的任务条件", ShadowToast.getTextOfLatestToast());

        // Enter edit mode, select all, delete and confirm.
        downloads.findViewById(R.id.tv_upright).performClick();
        downloads.findViewById(R.id.tv_all_selected).performClick();
        downloads.findViewById(R.id.tv_delect).performClick();
        StoryTest.clickDialog();
        toastSays("删除成功");
        // The server's downloaded total is pinned at 1 after this delete.
        assertEquals(1, total("member/downloaded"));
        // A second delete finds the selection cleared, so it toasts and leaves the dialog closed.
        downloads.findViewById(R.id.tv_delect).performClick();
        assertEquals("nothing is selected after the delete", "请先选择，或没有可以下载的任务条件", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPushedEpisodeGoesIntoTheRecentPlaysByDay() throws Exception {
        // Links the device first so the push from the album screen succeeds.
        link();
        StoryDetailActivity story = album(301);
        RecyclerView rv = (RecyclerView) story.findViewById(R.id.rv_content);
        // Lays out the episode list so a view holder exists at adapter position 1.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        toastSays("已推送到设备播放");
        // The recent-play screen groups plays by day in a sticky-header list; the wrapped list
        // holds one row per day, so one row appears once the push is recorded.
        RecentPlayActivity recent = openWhen(RecentPlayActivity.class, new Intent().putExtra("x", 1), a -> ((se.emilsjolander
                .stickylistheaders.StickyListHeadersListView) a.findViewById(R.id.content_views)).getWrappedList().getCount() == 1);
        ListView days = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) recent.findViewById(R.id.content_views)).getWrappedList();
        // Each day row holds a grid of plays; the row is built directly through the adapter
        // because the list is never laid out.
        AbsListView row = (AbsListView) days.getAdapter().getView(0, null, days).findViewById(R.id.gridview);
        clickItem(row, 0);
        Intent detail = next(recent);
        assertEquals(StoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(301, detail.getIntExtra("id", -1));
        // The started detail carries the album id and a sort extra of 2 for the pushed episode.
        assertEquals(2, detail.getIntExtra("sort", -1));
        // Sets the static login flag before the search box is tapped.
        LeConfig.isLogin = true;
        recent.findViewById(R.id.editbox).performClick();
        Intent search = next(recent);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("cartoon", search.getStringExtra("type"));
    }
}
