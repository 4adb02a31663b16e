/*
 * Robolectric tests for the habit screens: choosing recommended habits into the plan, creating a
 * custom habit with a name, time and picture and deleting it in edit mode, a habit's discussion
 * page with joining, comments, replies and likes, the games list, binding and deleting teachers,
 * and the test-instructions page. lists walks the whole view tree so that each page of a pager can
 * be reached, even though the pages share a list id. menu opens the title-bar popup and reaches
 * its items through the screen's private popWinShare field. Photos serves the phone's picture
 * library to the image picker from a real cache file.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.letv.yiboxuetang.activity.AddHabitClockActivity;
import com.letv.yiboxuetang.activity.AddTeacherListActivity;
import com.letv.yiboxuetang.activity.GoodHabitActivity;
import com.letv.yiboxuetang.activity.ImageBucketChooseActivity;
import com.letv.yiboxuetang.activity.ImageChooseActivity;
import com.letv.yiboxuetang.activity.MyPainPointSelectActivity;
import com.letv.yiboxuetang.activity.PainPointDiscussionActivity;
import com.letv.yiboxuetang.activity.QinziYouXiActivity;
import com.letv.yiboxuetang.activity.TestSpecificationActivity;
import com.letv.yiboxuetang.model.PainPointDiscussionItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HabitTest extends SignedInTestBase {

    /** The lists with the given id under the screen, in layout order (the pages of a pager). */
    private static List<ListView> lists(Activity screen, int id) {
        // The decor view is the root, so both list pages of a pager are found, including one that
        // is not the current page.
        List<ListView> out = new ArrayList<ListView>();
        collect(screen.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<ListView> out) {
        // A view is kept only when both its type and its id match, and it is added before its
        // children, so the result follows layout order.
        if (v instanceof ListView && v.getId() == id) {
            out.add((ListView) v);
        }
        // The instanceof check in the loop condition ends the recursion at leaf views, which have
        // no children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** Taps an item of the title bar's drop-down menu. */
    private static void menu(Activity screen, int item) throws Exception {
        // The popup is reached only after this click, because the field is read straight away and
        // the window must be there by then.
        screen.findViewById(R.id.img_upright).performClick();
        // getDeclaredField looks only at fields declared on the exact class of the screen, so
        // every screen passed here must declare popWinShare itself.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("popWinShare");
        field.setAccessible(true);
        ((PopupWindow) field.get(screen)).getContentView().findViewById(item).performClick();
    }

    private static void setTime(int hour) {
        // The time picker is the first child of the latest dialog's content. Only the hour is set,
        // so the minutes keep whatever the dialog started with.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0)).setCurrentHour(hour);
        dialog.findViewById(R.id.dialog_positive).performClick();
    }

    /** The phone's pictures: one album with one photo. */
    public static class Photos extends ContentProvider {
        /**
         * The path is static and is read on every query, so the test must set it before the picker
         * screens run their query.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and addRow needs exactly as
            // many values as there are columns, so the query works only for a three-column
            // projection.
            MatrixCursor photos = new MatrixCursor(projection);
            // Every query returns the same single row: id 1, the file path and the album name, in
            // projection order.
            photos.addRow(new Object[]{1, path, "相机"});
            return photos;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type lookups return null, and inserts, deletes and
            // updates change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void choosingHabitsCommitsThePlanThatTheHabitScreenShows() throws Exception {
        final MyPainPointSelectActivity select = open(MyPainPointSelectActivity.class, new Intent());
        // The first list page of the pager is the recommended habits.
        final ListView recommended = lists(select, R.id.content_views).get(0);
        waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 4);
        ((CheckBox) recommended.getAdapter().getView(3, null, recommended).findViewById(R.id.select_cb)).setChecked(true);
        assertTrue(((TextView) select.findViewById(R.id.commit_btn)).getText().toString().contains("已选"));
        select.findViewById(R.id.commit_btn).performClick();
        waitFor(select::isFinishing);
        // The screen finishes with its own result code, 102201.
        assertEquals(102201, shadowOf(select).getResultCode());
        // After the commit the server plan holds three habits: the two chosen at the start plus
        // the one just checked.
        assertEquals(3, array(api("operation/habit/habits_plan", "GET").data).length());
        Intent next = shadowOf(select).getNextStartedActivity();
        // The habit screen opens with the intent the picker started, so it shows the plan that was
        // just committed.
        final ListView plan = (ListView) open(GoodHabitActivity.class, next).findViewById(R.id.list_habitplan);
        waitFor(() -> plan.getAdapter() != null && plan.getAdapter().getCount() == 3);
    }

    @Test
    public void aCustomHabitGetsANameTimeAndPictureAndIsDeletedInEditMode() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // A three-byte file is enough for the picker, which only needs a path that exists.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Photos.path = picture.getPath();
        // Registering under MediaStore.AUTHORITY sends the image picker's media queries to Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        final MyPainPointSelectActivity select = open(MyPainPointSelectActivity.class, new Intent());
        select.findViewById(R.id.img_upright).performClick();
        // On this screen img_upright starts the add-habit form for a result, not the popup menu.
        Intent add = shadowOf(select).getNextStartedActivityForResult().intent;
        // The form is built through a controller so that the picked picture can be delivered to
        // this same instance later with newIntent.
        ActivityController<AddHabitClockActivity> controller = Robolectric.buildActivity(AddHabitClockActivity.class, add).setup();
        final AddHabitClockActivity form = controller.get();
        // Saving checks the name first and then the time, and each missing field gives its own
        // toast.
        form.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入习惯名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.habit_name)).setText("喝水");
        form.findViewById(R.id.save_btn).performClick();
        assertEquals("请设置时间", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.habit_time).performClick();
        // Only the hour is fixed, so the time text is checked by its "10:" prefix alone.
        setTime(10);
        assertTrue(((TextView) form.findViewById(R.id.habit_time)).getText().toString().startsWith("10:"));

        form.findViewById(R.id.habit_img).performClick();
        ImageBucketChooseActivity albums = open(ImageBucketChooseActivity.class, shadowOf(form).getNextStartedActivity());
        ((ListView) albums.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ImageChooseActivity images = open(ImageChooseActivity.class, shadowOf(albums).getNextStartedActivity());
        ((GridView) images.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        images.findViewById(R.id.finish_btn).performClick();
        // Finishing the choice starts the add-habit form again and carries the picked picture.
        Intent picked = shadowOf(images).getNextStartedActivity();
        assertEquals(AddHabitClockActivity.class.getName(), picked.getComponent().getClassName());
        // newIntent hands that intent to the existing form, so the name and time entered earlier
        // are kept.
        controller.newIntent(picked);
        form.findViewById(R.id.save_btn).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        String custom = api("operation/habit/habits_customized", "GET").data;
        // The saved habit has the name given and a picture path containing "uploads", which shows
        // that the file was uploaded.
        assertTrue(custom.contains("\"name\":\"喝水\"") && custom.contains("uploads"));

        // The form's result reaches the picker as request code 100 with no data, and the picker
        // then reloads its custom list.
        shadowOf(select).callOnActivityResult(100, Activity.RESULT_OK, null);
        // The second list page holds the custom habits.
        final ListView mine = lists(select, R.id.content_views).get(1);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        // The new custom habit joins the two selected habits, which makes three.
        assertTrue(((TextView) select.findViewById(R.id.commit_btn)).getText().toString().contains("已选 3个"));
        ((android.support.v4.view.ViewPager) select.findViewById(R.id.vpager)).setCurrentItem(1);
        menu(select, R.id.layout_edithabit);
        // Delete with no row selected only shows a toast.
        select.findViewById(R.id.delete).performClick();
        assertEquals("未选中任何条目!", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.select).performClick();
        select.findViewById(R.id.delete).performClick();
        // After select, delete asks for confirmation in a dialog, and the positive button removes
        // the habit.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> mine.getAdapter().getCount() == 0);
        // The server's custom list is empty again, and the selection count drops back to two.
        assertEquals("[]", api("operation/habit/habits_customized", "GET").data);
        assertTrue(((TextView) select.findViewById(R.id.commit_btn)).getText().toString().contains("已选 2个"));
    }

    @Test
    public void aHabitsPageLeavesOrJoinsThePlanKeepingCustomHabitsAndTakesCommentsRepliesAndLikes() throws Exception {
        // A custom habit is created on the server before the page opens, so the plan change below
        // runs while a custom habit exists.
        api("operation/habit/habits_customized", "POST", "name", "喝水", "time", "10:00");
        // The page opens for habit 1, marked as selected, with habits 1 and 2 as the current
        // selection.
        Intent intent = new Intent().putExtra("name", "早睡早起").putExtra("habit_id", 1).putExtra("selected", true)
                .putIntegerArrayListExtra("selected_list", new ArrayList<Integer>(Arrays.asList(1, 2)));
        final PainPointDiscussionActivity page = open(PainPointDiscussionActivity.class, intent);
        assertEquals("早睡早起", ((TextView) page.findViewById(R.id.pain_name_tv)).getText().toString());
        page.findViewById(R.id.join_btn).performClick();
        // The join button writes to the server, so the check waits until the plan there holds two
        // entries.
        waitFor(() -> array(api("operation/habit/habits_plan", "GET").data).length() == 2);

        page.findViewById(R.id.edit_img).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Sending an empty comment gives a toast, and the dialog stays open for text.
        input.findViewById(R.id.btn_action).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edit_code)).setText("每天九点睡");
        input.findViewById(R.id.btn_action).performClick();
        final ListView comments = (ListView) page.findViewById(R.id.discussion_content_lv);
        // The adapter count includes the list's footer views, so one comment means 1 plus the
        // footer count.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1 + comments.getFooterViewsCount());

        // The row is built once, and its like and reply buttons act on comment 0 for the rest of
        // the test.
        View row = comments.getAdapter().getView(0, null, comments);
        row.findViewById(R.id.like_comment_img).performClick();
        // After a like, if_like is set and the like count becomes "1".
        waitFor(() -> ((PainPointDiscussionItem) comments.getAdapter().getItem(0)).if_like);
        assertEquals("1", ((PainPointDiscussionItem) comments.getAdapter().getItem(0)).like);
        row.findViewById(R.id.reply_img).performClick();
        ((EditText) input.findViewById(R.id.edit_code)).setText("我们也是");
        input.findViewById(R.id.btn_action).performClick();
        // The reply is stored under the comment as a child and does not appear as a new row.
        waitFor(() -> ((PainPointDiscussionItem) comments.getAdapter().getItem(0)).children_comments.size() == 1);
        assertEquals("我们也是", ((PainPointDiscussionItem) comments.getAdapter().getItem(0)).children_comments.get(0).comment);

        page.findViewById(R.id.edit_img).performClick();   // a comment sent with the keyboard's Done key
        EditText code = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_code);
        code.setText("七点起床");
        // IME_ACTION_DONE sends the comment just as btn_action does, and the list grows to two
        // comments.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> comments.getAdapter().getCount() == 2 + comments.getFooterViewsCount());
    }

    @Test
    public void theGamesScreenListsTheDaysGames() throws Exception {
        final ListView games = (ListView) open(QinziYouXiActivity.class, new Intent()).findViewById(R.id.task_views);
        // The data gives two games for the day.
        waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
    }

    @Test
    public void teachersAreBoundWithTheirCodeAndDeleted() throws Exception {
        AddTeacherListActivity teachers = open(AddTeacherListActivity.class, new Intent());
        // The add item of the menu opens the bind dialog, whose first content child holds the
        // teacher id and code fields.
        menu(teachers, R.id.layout_addhabit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        // Confirming with empty fields gives a toast and leaves the dialog open.
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals("绑定信息不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) fields.getChildAt(0)).setText("1");
        ((EditText) fields.getChildAt(1)).setText("0000");
        dialog.findViewById(R.id.dialog_positive).performClick();
        // A wrong code is rejected by the server, and that comes back as a toast.
        waitFor(() -> "老师ID或验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) fields.getChildAt(1)).setText("8866");
        dialog.findViewById(R.id.dialog_positive).performClick();
        final ListView list = (ListView) teachers.findViewById(R.id.listview_devices);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A successful bind closes the dialog.
        assertTrue(!dialog.isShowing());
        assertEquals("阳光幼儿园小班老师", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_deviceid)).getText().toString());

        menu(teachers, R.id.layout_edithabit);
        teachers.findViewById(R.id.select).performClick();
        teachers.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // After deletion the server's bound-teacher list is empty again.
        waitFor(() -> "[]".equals(api("teacher/teacher_machine/bind_teacher_list", "GET").data));
    }

    @Test
    public void theTestInstructionsShowTheBundledPicture() throws Exception {
        TestSpecificationActivity help = open(TestSpecificationActivity.class, new Intent().putExtra("title", "测试说明"));
        // The screen loads its page through loadDataWithBaseURL, and that page refers to the
        // picture.
        String page = shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("test_specification.png"));
        // open throws an IOException if the asset is missing, so this line fails the test unless
        // the picture is bundled.
        help.getAssets().open("test_specification.png").close();
    }
}
