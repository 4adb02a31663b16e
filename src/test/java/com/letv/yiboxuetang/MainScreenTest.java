/*
 * Robolectric tests of the main screen after sign-in, built on helpers from SignedInTestBase:
 * open, signedIn, waitFor and api, where api calls the server's API to set up or check data. Most
 * tests call openMain, which opens TabLessActivity and waits until the habit list holds the
 * expected count and the task list has an adapter, keeping both lists in fields. The tests then
 * click rows, icons, dialogs and calendar pages, or deliver results and broadcasts. They check
 * started intents, list contents, placeholders and toasts, and often read the API back to see that
 * a change reached the server.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.letv.yiboxuetang.activity.AddHabitClockActivity;
import com.letv.yiboxuetang.activity.MyPainPointSelectActivity;
import com.letv.yiboxuetang.activity.PainPointDiscussionActivity;
import com.letv.yiboxuetang.activity.SubItemCategoryActivity;
import com.letv.yiboxuetang.activity.NarrateActivity;
import com.letv.yiboxuetang.activity.SettingClearcacheActivity;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.fragment.HomeFragment;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeAudioActionItem;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.view.RefreshableView;
import com.letv.yiboxuetang.view.calendar.fragment.MyCalendarFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainScreenTest extends SignedInTestBase {

    /**
     * Filled by openMain. They stay unset in tests that open the screen with open alone.
     */
    private ListView habits, tasks;

    /** Opens the main screen the sign-in led to and waits for the day's plan. */
    private TabLessActivity openMain(final int plans) throws Exception {
        // The wait needs the exact plan count and not only an adapter, so callers pass the number
        // of habits they expect the server to return.
        TabLessActivity main = open(TabLessActivity.class, signedIn);
        habits = (ListView) main.findViewById(R.id.list_habitplan);
        tasks = (ListView) main.findViewById(R.id.task_views);
        waitFor(() -> habits.getAdapter() != null && habits.getAdapter().getCount() == plans && tasks.getAdapter() != null);
        return main;
    }

    /**
     * Valid only for lists whose adapter holds HabitPlan items, which includes the teacher class
     * list.
     */
    private static HabitPlan plan(ListView list, int i) {
        return (HabitPlan) list.getAdapter().getItem(i);
    }

    @Test
    public void signingInShowsTheDaysPlanAndTheCategories() throws Exception {
        TabLessActivity main = openMain(2);
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.category_grid);
        // Also waits for kidAge, which is filled once the child's data has loaded, together with
        // the category grid.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && LeXiaoXiaoBanApp.getInstance().kidAge != null);
        assertEquals("早睡早起", plan(habits, 0).name);
        assertEquals(2, tasks.getAdapter().getCount());
        String game = ((LeAudioActionItem) tasks.getAdapter().getItem(0)).content;
        // The first task's content must appear in the day's data from index/date, so the row shows
        // what the API returned.
        assertTrue(api("index/date", "GET").data.contains("\"content\":\"" + game + "\""));
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(3, TabLessActivity.mCategoryItemInfo.size());
        assertEquals(4, HomeFragment.mPainPointList.size());
        assertEquals("[1, 2]", HomeFragment.mSelectedPainPointIds.toString());
        assertTrue(LeXiaoXiaoBanApp.getInstance().getGrowth_period() > 12);
        assertEquals(View.GONE, main.findViewById(R.id.rel_teacher).getVisibility());
        // Measuring and laying out gives the grid its children. Child 2, the third tile, must open
        // SubItemCategoryActivity with its name and p_id 13.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        grid.getChildAt(2).performClick();
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubItemCategoryActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("儿童歌谣", sub.getStringExtra("name"));
        assertEquals(13, sub.getIntExtra("p_id", 0));
    }

    @Test
    public void theMainScreenOpensTheScreensThatNothingElseOpens() throws Exception {
        TabLessActivity main = open(TabLessActivity.class, signedIn);
        ViewGroup entries = (ViewGroup) main.findViewById(R.id.main_entries);
        List<String> opened = new ArrayList<String>();
        // Clicks each child of main_entries in order and records the screen it opens. Every click
        // must start an activity for the lookup to succeed.
        for (int i = 0; i < entries.getChildCount(); i++) {
            entries.getChildAt(i).performClick();
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(opened.containsAll(Arrays.asList(SettingClearcacheActivity.class.getName(), NarrateActivity.class.getName())));
    }

    @Test
    public void theCalendarPagesToDaysBeforeBirthAndToEmptyFutureDays() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A birth date of today makes every earlier day fall before birth.
        LeXiaoXiaoBanApp.getInstance().getUser_2().machine.dob = today;
        TabLessActivity main = openMain(2);
        MyCalendarFragment calendar = (MyCalendarFragment) main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        final ImageView placeholder = (ImageView) main.findViewById(R.id.img_defaultempty);
        // Paging back shows the placeholder with date_passed, the image for days before birth.
        calendar.pagerLast();
        waitFor(() -> main.findViewById(R.id.llayout_defaultempty).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.date_passed, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        // Two pages forward from there lands one page past today's, whose days are in the future
        // and get date_future.
        calendar.pagerNext();
        calendar.pagerNext();
        waitFor(() -> shadowOf(placeholder.getDrawable()).getCreatedFromResId() == R.drawable.date_future);
        // The header is the month view's date rebuilt from its first four characters (year) and
        // characters 5 to 6 (month).
        assertEquals(calendar.getMonthViewDateStr().substring(0, 4) + "年" + calendar.getMonthViewDateStr().substring(5, 7)
                + "月", ((TextView) main.findViewById(R.id.tv_date)).getText().toString());
        // Back on today's page, the day grid is the root's third child and item 0 is the first
        // date shown. Today's cell is the whole-day difference: if item 0 is 3 days before today,
        // the index is 3.
        calendar.pagerLast();
        ViewGroup root = (ViewGroup) calendar.getView();
        android.widget.GridView cells = (android.widget.GridView) root.getChildAt(2);
        int todayCell = (int) ((new SimpleDateFormat("yyyy-MM-dd").parse(today).getTime()
                - new SimpleDateFormat("yyyy-MM-dd").parse((String) cells.getAdapter().getItem(0)).getTime()) / 86400000L);
        cells.performItemClick(null, todayCell, todayCell);
        // Picking today's cell selects it and shows the task layout.
        assertEquals(today, calendar.getSelectTime());
        waitFor(() -> main.findViewById(R.id.layout_task).getVisibility() == View.VISIBLE);
    }

    @Test
    public void habitRowsAreDeletedRetimedAndOpened() throws Exception {
        // A customised habit added through the API appears as the third row, with is_customized 1.
        api("operation/habit/habits_customized", "POST", "name", "喝水", "time", "23:50");
        TabLessActivity main = openMain(3);
        assertEquals(1, plan(habits, 2).is_customized);
        // Swipe menu's delete button of the first row
        View row = habits.getAdapter().getView(0, null, habits);
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        // The delete must drop the row from the list and from the server plan, leaving two in
        // each.
        waitFor(() -> habits.getAdapter().getCount() == 2);
        assertEquals(2, array(api("operation/habit/habits_plan", "GET").data).length());

        // The clock label opens a time dialog whose picker is the first child of dialog_content.
        // Confirming 6:05 saves the time as 06:05:00.
        habits.getAdapter().getView(0, null, habits).findViewById(R.id.tv_clock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(5);
        dialog.findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> "06:05:00".equals(plan(habits, 0).time));

        // After the delete, the customised habit is at position 1 and opens the editor in edit
        // mode. The built-in habit at 0 opens the discussion screen with its name.
        habits.getAdapter().getView(1, null, habits).findViewById(R.id.slayout).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddHabitClockActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isedit", false));
        habits.getAdapter().getView(0, null, habits).findViewById(R.id.slayout).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PainPointDiscussionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("饭前洗手", detail.getStringExtra("name"));
    }

    @Test
    public void teacherClassesAreListedApartAndCanBeDoneAndRetimed() throws Exception {
        // Binding a teacher by code through the API adds one teacher class to the day.
        api("teacher/teacher_machine/bind_teacher_bycode", "POST", "teacher_id", "1", "code", "8866");
        TabLessActivity main = openMain(2);
        final ListView classes = (ListView) main.findViewById(R.id.teacherclass_views);
        waitFor(() -> classes.getAdapter().getCount() == 1);
        // The teacher section shows once there are classes. The first test checks that it is
        // hidden without one.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_teacher).getVisibility());
        assertEquals("认识颜色", plan(classes, 0).name);
        // The tick marks the class done in the list and in the server plan.
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.img_gou).performClick();
        waitFor(() -> plan(classes, 0).checked == 1);
        assertTrue(api("operation/habit/habits_plan", "GET").data.contains("\"checked\":1"));

        // Only the hour is set to 8 before confirming, so only the hour prefix is checked.
        classes.getAdapter().getView(0, null, classes).findViewById(R.id.tv_title22).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0)).setCurrentHour(8);
        dialog.findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> plan(classes, 0).time.startsWith("08:"));
    }

    @Test
    public void aDayPickedWhileAnotherLoadsIsLoadedAfterIt() throws Exception {
        api("operation/teacher/habit/finish_habits/1", "POST");   // 早睡早起 done today
        TabLessActivity main = openMain(2);
        // Today's data first shows the finished habit with status 1.
        waitFor(() -> plan(habits, 0).status == 1);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Two days are picked back to back. The second, yesterday, is requested while today's data
        // may still load, and it must end up shown with status 0.
        home.onDateSelected(day.format(new Date()));
        home.onDateSelected(day.format(new Date(System.currentTimeMillis() - 86400000L)));
        waitFor(() -> plan(habits, 0).status == 0);
    }

    @Test
    public void anEmptyPlanOffersToChooseHabitsAndTheChoiceReloadsIt() throws Exception {
        // habit_ids 0 leaves the plan empty, so the list opens with no rows and shows its empty
        // view.
        api("operation/habit/habits", "POST", "habit_ids", "0");
        TabLessActivity main = openMain(0);
        waitFor(() -> habits.getEmptyView() != null);
        assertEquals(View.VISIBLE, habits.getEmptyView().getVisibility());
        habits.getEmptyView().findViewById(R.id.btn_customhabit).performClick();
        // The chooser is started for a result. The plan is changed through the API and result code
        // 102201 is delivered, and the screen reloads to one habit.
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MyPainPointSelectActivity.class.getName(), choose.getComponent().getClassName());
        api("operation/habit/habits", "POST", "habit_ids", "3");
        shadowOf(main).receiveResult(choose, 102201, null);
        waitFor(() -> habits.getAdapter().getCount() == 1);
        assertEquals("自己收玩具", plan(habits, 0).name);
    }

    @Test
    public void refreshingAndProfileUpdatesReloadTheDay() throws Exception {
        TabLessActivity main = openMain(2);
        // The plan is changed on the server after the screen opened, so only the refresh can bring
        // the third habit.
        api("operation/habit/habits", "POST", "habit_ids", "1,2,4");
        ((RefreshableView) main.findViewById(R.id.refreshableview)).refresh();
        waitFor(() -> habits.getAdapter().getCount() == 3);

        // Favouriting the first game on the server, then sending updatepersonalinfo, makes the
        // screen reload and mark it as favourite.
        String game = "" + ((LeAudioActionItem) tasks.getAdapter().getItem(0)).action_id;
        api("member/favorite", "POST", "foreign_id", game, "r_type", "3", "category", "radio");
        main.sendBroadcast(new Intent("updatepersonalinfo"));
        waitFor(() -> ((LeAudioActionItem) tasks.getAdapter().getItem(0)).favorite);
    }

    @Test
    public void gamesAreFavouritedAndPreviewedOnThePhone() throws Exception {
        openMain(2);
        View row = tasks.getAdapter().getView(0, null, tasks);
        // The heart icon favourites the game on the server under r_type 3 and category radio,
        // which the API read confirms.
        row.findViewById(R.id.iv_love).performClick();
        waitFor(() -> "游戏收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        int game = ((LeAudioActionItem) tasks.getAdapter().getItem(0)).action_id;
        assertTrue(api("member/favorite", "GET", "r_type", "3", "category", "radio").data.contains("\"foreign_id\":" + game));
        TextView preview = (TextView) row.findViewById(R.id.my_task_preview);
        // Preview toggles: the right-hand compound drawable is an animation while previewing and
        // not one after the second tap.
        preview.performClick();
        assertTrue(preview.getCompoundDrawables()[2] instanceof AnimationDrawable);
        preview.performClick();
        assertFalse(preview.getCompoundDrawables()[2] instanceof AnimationDrawable);
    }

    @Test
    public void withoutTheSocketTheMainScreenSignsIntoImWithAFetchedSignature() throws Exception {
        // Marker 1 runs without the socket. The screen then fetches a signature, caches it under
        // usersig and logs into IM.
        LeConfig.marker = 1;
        open(TabLessActivity.class, signedIn);
        waitFor(() -> LeXiaoXiaoBanApp.getInstance().getImHelper().isLogin());
        assertTrue(LePreference.getInstance().getString("usersig").contains("Sig"));
    }

    @Test
    public void theMainScreenClosesOnLogoutAndTellsOfANewScore() throws Exception {
        // With getScore set, the screen toasts that the growth plan was updated.
        TabLessActivity main = open(TabLessActivity.class, new Intent().putExtra("getScore", true));
        assertEquals("已根据测试结果更新宝宝的成长计划", ShadowToast.getTextOfLatestToast());
        // The logout broadcast is handled on the main looper, so the looper is idled before
        // checking that the screen is finishing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.letv.xiaoxiaoban.activity.logout"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
