/*
 * Robolectric tests of the path from launch to sign-in: the application's startup state, the
 * five-page product tour, the tour being skipped once seen, and the entry screen that hands off to
 * login or registration. The tour tests share one piece of state, the "has_illustrated" flag in
 * the "com.letv.xiaoxiaoban.welcomepage" preferences, which the tour writes when it ends and reads
 * when it starts. swipe drives the pager with touch events rather than setCurrentItem, so the
 * tour's own paging and end-of-tour handling run.
 */
package com.letv.yiboxuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.letv.yiboxuetang.activity.LoginActivity;
import com.letv.yiboxuetang.activity.LoginOrRegistActivity;
import com.letv.yiboxuetang.activity.ProductTourActivity;
import com.letv.yiboxuetang.activity.RegisterActivity;
import com.letv.yiboxuetang.constant.RequestResultCodeConstant;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Gives false when the flag was never written, which is how each test's fresh Robolectric
     * application starts.
     */
    private static boolean tourSeen() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.letv.xiaoxiaoban.welcomepage", Context.MODE_PRIVATE)
                .getBoolean("has_illustrated", false);
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so a later call checks the
        // following start; with none left it gives null and the assertion fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /** Drags the pager by touch from right to left (to the next page), or from left to right (back). */
    private static void swipe(ViewPager pager, boolean left) {
        // All events share the down time t and move on 10 ms per step, with the release at t+120,
        // so the pager reads one continuous gesture.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        int w = pager.getWidth();
        // The finger starts 10 px from one edge and ends 10 px from the other in ten equal steps;
        // for a 480 px pager going left, from is 470, step is -46, and the last move and the
        // release land at 10.
        float from = left ? w - 10 : 10, step = (left ? -1 : 1) * (w - 20) / 10f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from + 10 * step, y, 0));
        // Nothing scrolls until the paused main looper runs; two seconds let the pager settle and
        // run its page-change callbacks before the caller checks them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void applicationStartsWhole() {
        LeXiaoXiaoBanApp app = LeXiaoXiaoBanApp.getInstance();
        assertNotNull(app);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(3, LeConfig.PlayMode);
        assertNotNull(app.getImHelper());
        assertEquals(app.getString(R.string.server_url), HttpUtils.API_URL);
        // Set first so that a false afterwards shows the broadcast cleared it, not a default.
        app.hasShow = true;
        app.sendBroadcast(new Intent("notification_deleted_action"));
        // Broadcasts go through the paused main looper, so idle runs the receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.hasShow);
    }

    @Test
    public void swipingPastTheLastPageEndsTheTour() {
        ProductTourActivity tour = Robolectric.setupActivity(ProductTourActivity.class);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.welcome_pager);
        RadioGroup dots = (RadioGroup) tour.findViewById(R.id.page_indicator_rg);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        for (int page = 1; page <= 4; page++) {
            swipe(pager, true);
            assertEquals(page, pager.getCurrentItem());
            // The checked dot's id is seven times the page index, so page 1 gives 7 and the last
            // page gives 28.
            assertEquals(page * 7, dots.getCheckedRadioButtonId());
            assertFalse(tour.isFinishing());
        }
        swipe(pager, false);
        assertEquals(3, pager.getCurrentItem());
        assertFalse(tour.isFinishing());
        swipe(pager, true);
        // The first swipe returns to page 4; only the second, past the last page, ends the tour.
        swipe(pager, true);
        assertTrue(tourSeen());
        assertStarted(tour, LoginOrRegistActivity.class);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void tappingTheLastPageEndsTheTour() {
        ProductTourActivity tour = Robolectric.setupActivity(ProductTourActivity.class);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.welcome_pager);
        // This finds a page image that is not the last one, and tapping it must leave the flag
        // unset.
        pager.findViewById(R.id.welcome_page_img).performClick();
        assertFalse(tourSeen());
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Rather than relying on child order, the loop taps only the page whose image was created
        // from welcome_5.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView img = (ImageView) pager.getChildAt(i).findViewById(R.id.welcome_page_img);
            if (shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.welcome_5) {
                img.performClick();
            }
        }
        assertTrue(tourSeen());
        assertStarted(tour, LoginOrRegistActivity.class);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void aSeenTourGoesStraightOn() {
        // commit writes synchronously, so the flag is in place before setup reads it and the tour
        // forwards at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.letv.xiaoxiaoban.welcomepage", Context.MODE_PRIVATE)
                .edit().putBoolean("has_illustrated", true).commit();
        ProductTourActivity tour = Robolectric.setupActivity(ProductTourActivity.class);
        assertStarted(tour, LoginOrRegistActivity.class);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void loginOrRegistOpensBothScreensAndClosesOnLogin() {
        LoginOrRegistActivity entry = Robolectric.setupActivity(LoginOrRegistActivity.class);
        ShadowActivity shadow = shadowOf(entry);
        entry.findViewById(R.id.btn_login).performClick();
        // Each button starts its screen for a result with its own request code; this call removes
        // that start, so the next call returns the registration one.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(RequestResultCodeConstant.REQUESTCODE_LOGIN, login.requestCode);
        entry.findViewById(R.id.btn_regist).performClick();
        ShadowActivity.IntentForResult regist = shadow.getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), regist.intent.getComponent().getClassName());
        assertEquals(RequestResultCodeConstant.REQUESTCODE_REGIST, regist.requestCode);

        // A registration result leaves the entry screen open; only the login result closes it.
        shadow.receiveResult(regist.intent, RequestResultCodeConstant.RESULTCODE_REGIST, null);
        assertFalse(entry.isFinishing());
        shadow.receiveResult(login.intent, RequestResultCodeConstant.RESULTCODE_LOGIN, null);
        assertTrue(entry.isFinishing());

        LoginOrRegistActivity other = Robolectric.setupActivity(LoginOrRegistActivity.class);
        // A second instance closes on the login broadcast alone, with no result; idle delivers the
        // broadcast.
        other.sendBroadcast(new Intent("com.letv.xiaoxiaoban.activity.login"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
