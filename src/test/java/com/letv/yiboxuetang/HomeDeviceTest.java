/*
 * Robolectric tests for the main screen's device controls. Each test first calls openMain, which
 * builds the main screen from the sign-in intent and waits until the device link is up and both
 * lists are loaded. A push is then checked on both sides: on the record of what the device plays,
 * reached through server.device(), and on the row icons. row builds a fresh row from the adapter
 * each time, so it reflects current state. icon identifies the drawable by the resource it came
 * from, and state reads PlayState from the device record.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeAudioActionItem;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.DeviceStandIn;

/** The device side of the main screen: game rows, habit rows, teacher classes and the link itself. */
public class HomeDeviceTest extends SignedInTestBase {

    /**
     * Set by openMain, so every test must call it before using these fields.
     */
    private ActivityController<TabLessActivity> main;
    private ListView tasks, habits;

    private DeviceStandIn device() {
        return server.device();
    }

    /** Opens the main screen the sign-in led to; it links to the device itself (on the socket the stand-in answers its connect). */
    private void openMain() throws Exception {
        // Intent.setClass changes signedIn itself and returns it, so the main screen starts with
        // the sign-in extras.
        main = Robolectric.buildActivity(TabLessActivity.class, signedIn.setClass(org.robolectric.RuntimeEnvironment
                .getApplication(), TabLessActivity.class)).setup();
        tasks = main.get().findViewById(R.id.task_views);
        habits = main.get().findViewById(R.id.list_habitplan);
        // The link flag and two loaded habit rows are both needed before any row is clicked.
        waitFor(() -> LeConfig.isDeviceConnect && tasks.getAdapter() != null && habits.getAdapter() != null
                && habits.getAdapter().getCount() == 2);
    }

    private static View row(ListView list, int i, int view) {
        // Passing a null convertView makes the adapter build a new row, so each call shows the
        // adapter's current data, not an earlier view.
        return list.getAdapter().getView(i, null, list).findViewById(view);
    }

    /** The view of the habit row of that plan (the plan is sorted by time). */
    private View habitRow(int id, int view) {
        // The plan has two rows, so a habit that is not row 0 is row 1. Changing a habit's time
        // can re-sort it from row 0 to row 1.
        int i = ((HabitPlan) habits.getAdapter().getItem(0)).id == id ? 0 : 1;
        return row(habits, i, view);
    }

    private static int icon(View v) {
        // getCreatedFromResId tells apart the play_blue and pause_blue backgrounds.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private String state() {
        // When nothing plays this returns an empty string instead of null, so the equals checks in
        // the waits never throw.
        return device().playing == null ? "" : device().playing.get("PlayState").getAsString();
    }

    @Test
    public void aGameRowPlaysOnTheDevicePausesResumesAndFollowsItsState() throws Exception {
        openMain();
        // The second game is pushed, so the first row can be checked to stay idle.
        LeAudioActionItem game = (LeAudioActionItem) tasks.getAdapter().getItem(1);
        row(tasks, 1, R.id.img_check).performClick();
        // The wait covers both the icon change and the toast, because both arrive after the device
        // answers.
        waitFor(() -> icon(row(tasks, 1, R.id.img_check)) == R.drawable.pause_blue && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已推送到设备播放", ShadowToast.getTextOfLatestToast());
        assertEquals("game", device().playing.get("type").getAsString());
        assertEquals(game.action_id, device().playing.get("VideoId").getAsInt());
        assertEquals(R.drawable.play_blue, icon(row(tasks, 0, R.id.img_check)));

        // The same button pauses and then resumes, and the device's PlayState follows each tap.
        row(tasks, 1, R.id.img_check).performClick();
        waitFor(() -> state().equals("pause") && icon(row(tasks, 1, R.id.img_check)) == R.drawable.play_blue);
        row(tasks, 1, R.id.img_check).performClick();
        waitFor(() -> state().equals("playing") && icon(row(tasks, 1, R.id.img_check)) == R.drawable.pause_blue);
    }

    @Test
    public void aHabitThatComesDueOnTheDeviceShowsPlayingAndPausesAndResumes() throws Exception {
        openMain();
        HabitPlan habit = (HabitPlan) habits.getAdapter().getItem(0);
        // Before anything plays, the row shows its not-executed label.
        assertEquals("未执行", ((TextView) row(habits, 0, R.id.bg)).getText().toString());
        row(habits, 0, R.id.tv_clock).performClick();   // set it to now: the device is told and plays it
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        Calendar now = Calendar.getInstance();
        // Setting the clock to the current hour and minute makes the habit due at once.
        picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(now.get(Calendar.MINUTE));
        dialog.findViewById(R.id.dialog_positive).performClick();
        waitFor(() -> state().equals("playing"));
        assertEquals(habit.id, device().playing.get("id").getAsInt());
        // habitRow is used from here on because the new time can move the habit to the other row.
        waitFor(() -> "播放中".equals(((TextView) habitRow(habit.id, R.id.bg)).getText().toString())
                && icon(habitRow(habit.id, R.id.img_palyorpause)) == R.drawable.pause_blue);

        habitRow(habit.id, R.id.img_palyorpause).performClick();
        waitFor(() -> state().equals("pause") && icon(habitRow(habit.id, R.id.img_palyorpause)) == R.drawable.play_blue);
        habitRow(habit.id, R.id.img_palyorpause).performClick();
        waitFor(() -> state().equals("playing") && icon(habitRow(habit.id, R.id.img_palyorpause)) == R.drawable.pause_blue);
    }

    @Test
    public void aTeacherClassIsPushedToTheDevice() throws Exception {
        // Binding teacher 1 before the screen opens gives the class list its one entry.
        api("teacher/teacher_machine/bind_teacher_bycode", "POST", "teacher_id", "1", "code", "8866");
        openMain();
        ListView classes = main.get().findViewById(R.id.teacherclass_views);
        waitFor(() -> classes.getAdapter().getCount() == 1);
        row(classes, 0, R.id.img_push).performClick();
        waitFor(() -> "已推送到设备播放".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("teacher_habit", device().playing.get("type").getAsString());
        // The device receives the class item's id as VideoId.
        assertEquals(((HabitPlan) classes.getAdapter().getItem(0)).id, device().playing.get("VideoId").getAsInt());
    }

    @Test
    public void aPushWhileTheDeviceIsOfflineSaysSoAndTheRowStaysIdle() throws Exception {
        openMain();
        // With the device offline the push fails, the row keeps its play icon and the device
        // records nothing.
        device().on = false;
        // The view is taken once, before the click, and the same view is checked afterwards.
        View play = row(tasks, 0, R.id.img_check);
        play.performClick();
        waitFor(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.play_blue, icon(play));
        assertEquals(null, device().playing);
    }

    @Test
    public void theMainScreenAsksTheDeviceWhatItPlaysWhenShownAgain() throws Exception {
        openMain();
        LeAudioActionItem game = (LeAudioActionItem) tasks.getAdapter().getItem(0);
        // The game is started through the API, not the row, and the row still switches to pause.
        api("device/op", "GET", "act", "play", "op", "interaction_audio_new", "id", String.valueOf(game.action_id));
        waitFor(() -> icon(row(tasks, 0, R.id.img_check)) == R.drawable.pause_blue);
        // The device record changes without telling the app, so only the pause and resume below
        // make the screen notice.
        device().playing.addProperty("PlayState", "stop");   // the game ends on the device
        // Resuming makes the screen ask the device what it plays, and the row returns to play.
        main.pause().resume();
        waitFor(() -> icon(row(tasks, 0, R.id.img_check)) == R.drawable.play_blue);
    }

    @Test
    public void overImTheMainScreenLetsGoWhenAnotherPhoneTakesTheDevice() throws Exception {
        // marker is set before openMain so that the main screen links with this setting.
        LeConfig.marker = 1;
        openMain();
        ImHelper im = LeXiaoXiaoBanApp.getInstance().getImHelper();
        assertTrue(im.isLogin());
        // The condition passed in holds once the IM helper has logged out after the other phone
        // connects.
        anotherPhoneConnects("other", () -> !im.isLogin());
    }
}
