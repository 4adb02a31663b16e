/*
 * Shows a five-page swipeable tour once, then sends later launches straight to
 * LoginOrRegistActivity. A shared-preferences flag decides which path onCreate takes, and it is
 * written only when the user drags onward from the last page. The page change listener keeps a row
 * of radio buttons in step with the pager and tracks drag direction in the isLeft and isRight
 * fields, which it reports through sCallback when a drag ends. sCallback then decides whether to
 * finish the tour.
 */
package com.letv.yiboxuetang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.fragment.WelcomePageFragment;
import com.letv.yiboxuetang.intface.SlideCallback;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

public class ProductTourActivity extends BaseActivity {
    @InjectView(id = R.id.page_indicator_rg)
    private RadioGroup mPageIndicatorGroup;
    @InjectView(id = R.id.welcome_pager)
    private ViewPager mWelcomePager;
    private WelcomePagerAdapter mWPA;

    /**
     * Radio button ids in page order, so index n holds the indicator for page n.
     */
    private List<Integer> rbIds;

    /**
     * Drag direction flags set by onPageScrolled and handed to sCallback when the drag ends.
     */
    private boolean isLeft = false;
    private boolean isRight = false;
    /**
     * Index of the selected page, compared with the scroll position and with 4, the last page.
     */
    private int mPos;



    /**
     * Adds five indicator buttons, one per tour image; the count must match the drawables given to
     * the adapter, because onPageSelected looks ids up by page index. Ids are i * 7, giving 0, 7,
     * 14, 21 and 28.
     */
    private void buildCircles() {
        rbIds = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(Tools.getPixelByDip(this, 10), 0,
                    Tools.getPixelByDip(this, 10), 0);

            RadioButton circle = new RadioButton(this);
            circle.setButtonDrawable(R.drawable.welcome_page_indicator_selector);
            circle.setId(i * 7);
            circle.setPadding(Tools.getPixelByDip(this, 5), 0,
                    Tools.getPixelByDip(this, 5), 0);
            circle.setLayoutParams(params);
            rbIds.add(Integer.valueOf(circle.getId()));
            mPageIndicatorGroup.addView(circle);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the tour has been completed the flag is true and the layout is never built;
        // returning right after finish keeps the rest of onCreate from running.
        if (getSharedPreferences("com.letv.xiaoxiaoban.welcomepage", MODE_PRIVATE).getBoolean("has_illustrated", false)) {
            startActivity(new Intent(this, LoginOrRegistActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_tutorial);
        hideTitleView();
        buildCircles();
        // Selects the first indicator up front, since the pager does not fire onPageSelected for
        // its initial page.
        mPageIndicatorGroup.check(rbIds.get(0));
        mWPA = new WelcomePagerAdapter(getSupportFragmentManager(),new int[]{
                R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3, R.drawable.welcome_4,
                R.drawable.welcome_5});
        mWelcomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPageIndicatorGroup.check(rbIds.get(position));
                mPos = position;
                if(null != sCallback){
                    sCallback.getCurrentPageIndex(position);
                }
            }

            // Pixel offset from the previous callback; starting at -1 makes the first callback
            // with an offset of 0 or more count as rising.
            private int lastValue = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(isScrolling){
                    // Rising pixel offset, or a drag held at the current page, sets isLeft, and
                    // falling offset or an earlier page sets isRight. These are the values passed
                    // to changeView.
                    if (lastValue > positionOffsetPixels || position < mPos) {
                        isRight = true;
                        isLeft = false;
                    } else if (lastValue < positionOffsetPixels) {
                        isRight = false;
                        isLeft = true;
                    } else if (lastValue == positionOffsetPixels) {
                        isRight = false;
                        isLeft = position == mPos;
                    }
                }
                // Updated on every callback, even when no drag is under way, so the first
                // comparison of a drag uses the offset left by the previous movement.
                lastValue = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The direction flags are cleared at drag start and reported once when the drag
                // ends.
                if(state==ViewPager.SCROLL_STATE_DRAGGING){
                    isScrolling = true;
                }else{
                    if(isScrolling && null != sCallback){
                        sCallback.changeView(isLeft, isRight);
                    }
                    isScrolling = false;
                }
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {//手势滑动，开始滑动
                    isLeft = isRight = false;
                }
            }
        });
        mWelcomePager.setAdapter(mWPA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Serves one WelcomePageFragment per drawable; getCount and getItem read srcs, which only the
     * two-argument constructor sets.
     */
    private class WelcomePagerAdapter extends FragmentStatePagerAdapter {
        private int[] srcs;

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public WelcomePagerAdapter(FragmentManager fm, int[] res) {
            this(fm);
            srcs = res;
        }

        @Override
        public int getCount() {
            return srcs.length;
        }

        @Override
        public Fragment getItem(int position) {
            return WelcomePageFragment.newInstance(srcs[position]);
        }

        /**
         * POSITION_NONE makes the pager discard and recreate every page fragment whenever the
         * adapter's data set changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * True from drag start until the next non-dragging scroll state, so direction is tracked only
     * for user drags.
     */
    private boolean isScrolling = false;

    /**
     * Assigned at field initialization, so it is already set when the listener calls it; its own
     * isLeft and isRight shadow the activity's fields.
     */
    SlideCallback sCallback = new SlideCallback(){
        boolean isLeft = false;
        boolean isRight = false;

        @Override
        public void changeView(boolean left, boolean right) {
            this.isLeft = left;
            this.isRight = right;
            // Swiping past the last page finishes the tour
            if(isLeft && !isRight){
                // Example: on page 4, a drag that keeps reporting position 4 with an unchanged
                // offset leaves isLeft true and isRight false, so when the drag ends the flag is
                // saved and login opens; on pages 0 to 3 this branch does nothing.
                if(mPos == 4){
                    getSharedPreferences("com.letv.xiaoxiaoban.welcomepage",MODE_PRIVATE).edit().putBoolean("has_illustrated", true).apply();
                    Intent intent = new Intent(ProductTourActivity.this,LoginOrRegistActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }

        @Override
        public void getCurrentPageIndex(int page) {
            if(isLeft && !isRight){

            }
            if(isRight){
                if(!isLeft){
                }
            }
        }
    };
}
