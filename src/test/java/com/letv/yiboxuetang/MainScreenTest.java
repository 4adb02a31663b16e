package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.activity.TabLessActivity;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeAudioActionItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends StandInTestBase {

    /** Signs in through the login screen and returns the main screen it opens. */
    private TabLessActivity signIn() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.input_tel)).setText(PHONE);
        ((android.widget.EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        tap(login.findViewById(R.id.loginRippleView));
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(TabLessActivity.class, next).setup().get();
    }

    @Test
    public void signingInShowsTheDaysPlan() throws Exception {
        final TabLessActivity main = signIn();
        final ListView habits = (ListView) main.findViewById(R.id.list_habitplan);
        final ListView tasks = (ListView) main.findViewById(R.id.task_views);
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.category_grid);
        waitFor(() -> habits.getAdapter() != null && habits.getAdapter().getCount() == 2 && tasks.getAdapter() != null
                && grid.getAdapter().getItemCount() > 0 && LeXiaoXiaoBanApp.getInstance().kidAge != null);
        assertEquals("早睡早起", ((HabitPlan) habits.getAdapter().getItem(0)).name);
        assertEquals(2, tasks.getAdapter().getCount());
        assertTrue(((LeAudioActionItem) tasks.getAdapter().getItem(0)).content.length() > 0);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(3, TabLessActivity.mCategoryItemInfo.size());
        assertTrue(LeXiaoXiaoBanApp.getInstance().getGrowth_period() > 0);
    }
}
