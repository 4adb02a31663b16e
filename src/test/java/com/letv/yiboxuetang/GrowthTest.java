/*
 * Robolectric tests that drive the growth assessment through its screens: the age check on the
 * explain screen, answering questions, saving halfway with Back, resuming, scoring, the report's
 * links and a retest run for a result, plus the baby-plan calendar screen. Most tests call
 * youngBaby first, because the assessment only starts for a baby under the age limit. test() opens
 * the question screen and waits for its first question to be rendered. answer() then checks the
 * first answer of the current question and moves on, so every score asserted here comes from
 * all-first answers.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.letv.yiboxuetang.activity.AbilityTestActivity;
import com.letv.yiboxuetang.activity.AbilityTestExplainActivity;
import com.letv.yiboxuetang.activity.BabyCalenderActivity;
import com.letv.yiboxuetang.activity.DevicePropertyActivity;
import com.letv.yiboxuetang.activity.HistoryTestResultActivity;
import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.activity.MyPainPointSelectActivity;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.activity.TestSpecificationActivity;
import com.letv.yiboxuetang.util.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GrowthTest extends SignedInTestBase {

    /** Makes the stand-in's baby three years old (the data file's baby is past the test's age). */
    private static void youngBaby() {
        // Subtracting three years from today makes the baby exactly three, which matches the age
        // line asserted on the explain screen.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -3);
        // The date is formatted as yyyy-MM-dd before being sent and stored.
        String dob = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        // The server copy of the machine's date of birth is updated first, so screens that load
        // the machine from the API see the new age.
        api("member/machine/" + LeXiaoXiaoBanApp.getInstance().getUser_2().machine.id, "PUT", "dob", dob);
        // The cached user in the app object gets the same value, so screens that read the local
        // copy agree with the server.
        LeXiaoXiaoBanApp.getInstance().getUser_2().machine.dob = dob;
    }

    /** Answers the shown question with its first answer and goes on. */
    private static void answer(AbilityTestActivity test) {
        // The answers of the shown question are the first child of layout_test, and the first
        // RadioButton in that group is the one checked.
        RadioGroup answers = (RadioGroup) ((android.view.ViewGroup) test.findViewById(R.id.layout_test)).getChildAt(0);
        ((RadioButton) answers.getChildAt(0)).setChecked(true);
        // Pressing next only works once an answer is checked; the flow test asserts that the
        // button starts out disabled.
        test.findViewById(R.id.btn_next).performClick();
    }

    private static AbilityTestActivity test(Intent intent) throws Exception {
        final AbilityTestActivity test = open(AbilityTestActivity.class, intent);
        // The question container is filled asynchronously, so answer() would find no child at
        // index 0 if it ran before the first question appeared.
        waitFor(() -> ((android.view.ViewGroup) test.findViewById(R.id.layout_test)).getChildCount() > 0);
        return test;
    }

    @Test
    public void aBabyOverSixCannotStartTheTest() throws Exception {
        // Without youngBaby the account's baby is too old, so the start button is hidden and the
        // exceeded-age image is shown instead.
        final AbilityTestExplainActivity explain = open(AbilityTestExplainActivity.class, new Intent());
        assertEquals(View.GONE, explain.findViewById(R.id.begintest_btn).getVisibility());
        assertEquals(View.VISIBLE, explain.findViewById(R.id.img_exceed_age).getVisibility());
        // Opening the question screen directly is refused as well, and the screen reports this
        // with a toast.
        open(AbilityTestActivity.class, new Intent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("宝宝已超出测评年龄", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTestIsAnsweredSavedHalfwayResumedAndScored() throws Exception {
        // youngBaby must run before the explain screen opens, because that screen reads the age
        // when it loads.
        youngBaby();
        final AbilityTestExplainActivity explain = open(AbilityTestExplainActivity.class, new Intent());
        waitFor(() -> !explain.isShowLoading());
        // Nothing has been saved yet, so the continue button stays hidden.
        assertEquals("no test to go on with", View.GONE, explain.findViewById(R.id.continue_lasttest).getVisibility());
        assertEquals("宝宝当前年龄：3岁", ((TextView) explain.findViewById(R.id.tv_babyage)).getText().toString());
        explain.findViewById(R.id.begintest_btn).performClick();
        // The intent that begintest_btn started is passed on to test(), so the question screen
        // gets the same extras the app sends.
        AbilityTestActivity test = test(shadowOf(explain).getNextStartedActivity());
        assertFalse(test.findViewById(R.id.btn_next).isEnabled());
        // Two questions are answered before Back is pressed, so the saved progress holds two
        // answers.
        answer(test);
        answer(test);
        // Back saves the run halfway, and the screen finishes and returns to the explain screen.
        test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(test::isFinishing);
        assertEquals(AbilityTestExplainActivity.class.getName(),
                shadowOf(test).getNextStartedActivity().getComponent().getClassName());

        final AbilityTestExplainActivity again = open(AbilityTestExplainActivity.class, new Intent());
        // On a fresh explain screen the continue button appears only after the saved progress has
        // loaded.
        waitFor(() -> again.findViewById(R.id.continue_lasttest).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.continue_lasttest).performClick();
        test = test(shadowOf(again).getNextStartedActivity());
        // Two answers were saved, so the resumed run starts at question three and its topic text
        // begins with "3、".
        assertTrue(((TextView) test.findViewById(R.id.topic)).getText().toString().startsWith("3、"));
        // Four more answers make six in all, the full length of the test, which is also the count
        // the retest below answers.
        for (int i = 0; i < 4; i++) {
            answer(test);
        }
        final AbilityTestActivity done = test;
        waitFor(done::isFinishing);
        // A finished run that was not started for a result opens the report with getScore set to
        // true.
        Intent report = shadowOf(done).getNextStartedActivity();
        assertEquals(HistoryTestResultActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra("getScore", false));

        final HistoryTestResultActivity result = open(HistoryTestResultActivity.class, report);
        // The score is read only after the conclusion text is filled, which shows that the result
        // has loaded.
        waitFor(() -> ((TextView) result.findViewById(R.id.tv_testconclusion)).length() > 0);
        // Six first answers give a score of 100 together with the conclusion text asserted on the
        // next line.
        assertEquals("100", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("宝宝各方面发育很好，继续保持！", ((TextView) result.findViewById(R.id.tv_testconclusion)).getText().toString());
        result.findViewById(R.id.test_explain_btn).performClick();
        Intent help = shadowOf(result).getNextStartedActivity();
        assertEquals(TestSpecificationActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("测试说明", help.getStringExtra("title"));
        // view_jump2main opens the main screen and passes getScore along.
        result.findViewById(R.id.view_jump2main).performClick();
        Intent main = shadowOf(result).getNextStartedActivity();
        assertEquals(TabLessActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("getScore", false));
    }

    @Test
    public void aRetestFromTheReportReturnsItsScoreToTheReport() throws Exception {
        youngBaby();
        // The report is opened with getScore only, without frommainpage, which makes the retest
        // button available.
        HistoryTestResultActivity report = open(HistoryTestResultActivity.class, new Intent().putExtra("getScore", true));
        report.findViewById(R.id.img_recustom).performClick();
        Intent retest = shadowOf(report).getNextStartedActivity();
        // A retest from the report is started for a result, so the question screen hands its score
        // back instead of opening another report.
        assertTrue(retest.getBooleanExtra("startActivityForResult", false));
        AbilityTestActivity test = test(retest);
        // The run starts from the first question here, so all six questions are answered.
        for (int i = 0; i < 6; i++) {
            answer(test);
        }
        waitFor(test::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(shadowOf(test).getResultIntent().getBooleanExtra("getScore", false));
        // No new activity was started, which shows that the score left through setResult alone.
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void theReportBeforeAnyTestSaysSo() throws Exception {
        // Opened from the main page in TEST_MODE 1 with no result on record, the report shows a
        // toast and must not be left showing its loading state.
        HistoryTestResultActivity r = open(HistoryTestResultActivity.class, new Intent().putExtra("frommainpage", true).putExtra("TEST_MODE", 1));
        waitFor(() -> "还没有测评结果".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isShowLoading());
    }

    @Test
    public void theBabyPlanScreenWithNoUserSendsToLoginAndCloses() throws Exception {
        // Clearing the saved user makes the plan screen send the user to login and finish itself.
        Tools.saveLeUser(null);
        final BabyCalenderActivity plan = open(BabyCalenderActivity.class, new Intent());
        waitFor(plan::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBabyPlanScreenShowsTheDayAndLeadsToHabitsAndTheDevice() throws Exception {
        final BabyCalenderActivity plan = open(BabyCalenderActivity.class, new Intent());
        // The habit list is looked up only once the screen has built it.
        waitFor(() -> plan.findViewById(R.id.list_habitplan) != null);
        final ListView habits = (ListView) plan.findViewById(R.id.list_habitplan);
        final ListView tasks = (ListView) plan.findViewById(R.id.task_views);
        // The data gives two rows for both lists, and both adapters must be set before the rows
        // are counted.
        waitFor(() -> habits.getAdapter() != null && habits.getAdapter().getCount() == 2 && tasks.getAdapter() != null
                && tasks.getAdapter().getCount() == 2);
        assertTrue("the page scrolls to both lists", reachable(tasks) && reachable(habits));
        // the month page, shown after 1.5 s, runs in whole weeks to the one that holds the month's last day
        Calendar c = Calendar.getInstance();
        // Setting the day to getActualMaximum gives the last day of this month, for example day 30
        // in a 30-day month.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        // In yyyy-MM-dd form, string comparison orders days the same way as dates, which the range
        // check below relies on.
        String last = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        // The first fragment is the month page, and its third child is the grid of day cells.
        GridView cells = (GridView) ((ViewGroup) plan.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(2);
        // More than seven cells means that at least one full row of days has been added.
        waitFor(() -> cells.getAdapter().getCount() > 7);
        int n = cells.getAdapter().getCount();
        // The grid holds whole weeks, so its cell count is a multiple of seven, such as 35 or 42.
        assertEquals(0, n % 7);
        // The month's last day must fall in the final row: with n = 35, between cell 28 (n - 7)
        // and cell 34 (n - 1).
        assertTrue(last.compareTo((String) cells.getAdapter().getItem(n - 1)) <= 0
                && last.compareTo((String) cells.getAdapter().getItem(n - 7)) >= 0);
        // tv_recustom leads to the habit picker.
        plan.findViewById(R.id.tv_recustom).performClick();
        assertEquals(MyPainPointSelectActivity.class.getName(),
                shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
        // The device status view leads to the device's property screen.
        plan.findViewById(R.id.device_stateview).performClick();
        assertEquals(DevicePropertyActivity.class.getName(),
                shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
    }
}
