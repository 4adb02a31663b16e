/*
 * Shows a child's day plan beside a month calendar. Picking a date, paging a month or switching to
 * week view fetches that day's page data and habit plan from the HTTP API, then redraws the task
 * list, the habit list and the begin-class button. onCreate first shows a placeholder and a
 * loading dialog; after a short delay it sets the real layout, registers for device messages over
 * the socket manager (when LeConfig.marker is 2) or the IM helper, and loads today.
 * loadDataByMonth fills mMainPageResult and dateStatus, which updateDayTask, updateBeginClassBtn
 * and checkAnimAndTaskNumber then read, while loadHabitsPlan fills arrayListHabitPlan for the
 * swipe list. Device packets scroll the habit list to the playing item and update play animations,
 * and task items can preview their audio through a local MediaPlayer.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.HabitPlanAdapter;
import com.letv.yiboxuetang.adapter.MyTaskAdapter;
import com.letv.yiboxuetang.adapter.MyTaskAdapter.OnCheckListener;
import com.letv.yiboxuetang.adapter.OnPreviewClickListener;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.HabitMedia;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeAudioActionItem;
import com.letv.yiboxuetang.model.LeAudioActionPlan;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.LeWatchingPlan;
import com.letv.yiboxuetang.model.MainPageResult;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.ImageLoader;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.ScrollViewWithListView;
import com.letv.yiboxuetang.view.calendar.adpter.WeekCalendarAdpter;
import com.letv.yiboxuetang.view.calendar.fragment.MyCalendarFragment;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenu;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuCreator;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuItem;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuListView;
import com.letv.yiboxuetang.view.visualizer.FrequencyDistributionBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * 宝贝计划
 */
public class BabyCalenderActivity extends BaseActivity implements OnClickListener, OnScrollListener,
        OnCheckListener, OnDataReceivedListener, HabitPlanAdapter.OnSetAlarmListener,
        WeekCalendarAdpter.OnDateSelectListener, DeviceStateListener {


    @InjectView(id = R.id.view_content)
    private LinearLayout view_content;
    @InjectView(click = true, id = R.id.tvCurrentMonth)
    private TextView tvCurrentMonth;
    @InjectView(click = true, id = R.id.rela_btnPreMonth)
    private RelativeLayout rela_btnPreMonth;
    @InjectView(click = true, id = R.id.rela_btnNextMonth)
    private RelativeLayout rela_btnNextMonth;
    @InjectView(click = true, id = R.id.btn_beginclass)
    private Button btn_beginclass;
    @InjectView(click = true, id = R.id.imgbtn_back)
    private View imgbtn_back;
    /**
     * Created in initData and added to R.id.re_cotent, with this activity as its date listener;
     * the month arrow buttons page it directly.
     */
    private MyCalendarFragment myCalenderFragment;//月
    private MyTaskAdapter mMyTaskAdapter;
    /**
     * Task items for the shown date; updateDayTask clears and refills this same list object before
     * handing it to a new MyTaskAdapter.
     */
    private ArrayList<LeAudioActionItem> listLeActionItem = new ArrayList<>();
    /**
     * Last date passed to changeDate, in yyyy-MM-dd form; its first seven characters are the year
     * and month.
     */
    private String mCustomDate;
    /**
     * Today as yyyy-MM-dd, set once in initData; the first page load in onCreate uses it.
     */
    private String mCurDay;
    /**
     * Date whose habit plan should be on screen. Callers assign it just after calling
     * loadHabitsPlan, and a finished request reloads when this differs from the date it fetched.
     */
    private String selectQueryDate;
    /**
     * Set before a habit plan request starts and cleared on the main thread when the request
     * completes or fails.
     */
    private boolean isLoading;
    @InjectView(click = true, id = R.id.layout_task)
    private LinearLayout layout_task;
    @InjectView(id = R.id.rel_top)
    private View rel_top;
    @InjectView(id = R.id.custom_channel)
    private LinearLayout custom_channel;
    private TextView tv_recustom;
    /**
     * Set by updateWeekRecomAnim to the clause matching the shown date, or null when none matches.
     */
    private LeWatchingPlan mLeWatchingPlanWeek;//推荐的应用
    private LeUser mLeUser;
    @InjectView(id = R.id.h_scrollview)
    private HorizontalScrollView h_scrollview;
    /**
     * Replaced on the main thread by each plan reply; the swipe menu, the delete handler and
     * packet handling all index into it by row position.
     */
    private ArrayList<HabitPlan> arrayListHabitPlan;
    private HabitPlanAdapter mHabitPlanAdapter;
    @InjectView(click = true, id = R.id.list_habitplan)
    private SwipeMenuListView listview_habitplan;
    @InjectView(id = R.id.view_habit)
    private View view_habit;
    @InjectView(id = R.id.tv_task)
    private TextView tv_task;
    @InjectView(click = true, id = R.id.task_views)
    private ScrollViewWithListView task_views;
    private TextView tv_habitlabel;
    @InjectView(id = R.id.llayout_defaultempty)
    private LinearLayout llayout_defaultempty;
    @InjectView(id = R.id.img_defaultempty)
    private ImageView img_defaultempty;

    /**
     * Last habit media packet parsed from the device; its id picks the row to scroll to and it is
     * passed to the habit adapter.
     */
    private HabitMedia mHabitMusic;
    /**
     * True while the device reports a habit track playing, false once its state contains stop;
     * while true, a reloaded plan list does not jump to the current time.
     */
    private boolean isPlayingMusic;

    @InjectView(click = true, id = R.id.device_stateview)
    private FrequencyDistributionBarView device_stateview;

    private ImHelper mImHelper;
    private PlayState mPlayState = PlayState.None;
    /**
     * Id of the video the device last reported as playing or paused; -1 after any other state or
     * before any report.
     */
    private int mVideoId = -1;
    @InjectView(id = R.id.tv_growthtitle)
    private TextView tv_growthtitle;
    /**
     * Last successful /index/date reply. A later failed request leaves it in place, so
     * checkAnimAndTaskNumber may read data fetched for an earlier date.
     */
    private MainPageResult mMainPageResult; // 主页结果
    /**
     * Set by changeDate and cleared when a page-data reply is handled.
     */
    private boolean isPageChanged;
    /**
     * -2 until onCreate sets 0, then -1, 0 or 1 for a shown date before, equal to or after today;
     * updateBeginClassBtn and the begin-class click switch on it.
     */
    private int dateStatus = -2;
    private ImageLoader mImageLoader;

    /**
     * Text view whose preview animation last started; its icon is reset when another item is
     * previewed or the clip ends.
     */
    private TextView mLastTv = null;
    /**
     * Video id of the last previewed item; -1 means nothing has been previewed yet.
     */
    private int mSelectedId = -1;
    private String mLastUrl;
    private MediaPlayer mp3Player;
    /**
     * True while a task preview is meant to be playing; cleared when the clip completes or the
     * adapter asks to stop.
     */
    private boolean mIsPreviewing = false;

    /**
     * 初始化空视图
     */
    private void addEmptyView() {
        // The empty view is attached only once; later calls return here because the list already
        // has one.
        if (listview_habitplan.getEmptyView() != null) {
            return;
        }

        // Inflated without a parent and added to the list's own parent below; setEmptyView then
        // shows it in place of the list whenever the adapter has no rows.
        final View view = LayoutInflater.from(this).inflate(R.layout.tabindex_emptyview, null);
        LinearLayout iamge_linear = view.findViewById(R.id.root_view);
        Button btn_customhabit = view.findViewById(R.id.btn_customhabit);
        btn_customhabit.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
        // The button opens the pain-point selection screen with SINGLE_TOP, so an instance already
        // on top is reused.
        btn_customhabit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BabyCalenderActivity.this, MyPainPointSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iamge_linear.setOrientation(LinearLayout.VERTICAL);
        iamge_linear.setGravity(Gravity.CENTER);
        view.setLayoutParams(layoutparams);

        ((ViewGroup) listview_habitplan.getParent()).addView(view);

        listview_habitplan.setEmptyView(view);
    }

    /**
     * 根据查询条件,控制页面展示内容
     */
    @SuppressLint("SimpleDateFormat")
    private void checkAnimAndTaskNumber(String querydate) {
        // Dates are yyyy-MM-dd strings, so compareTo orders them by calendar date. An empty date
        // shows the task area.
        if (Tools.isNotEmpty(querydate)) {

            // created_at holds a date and a time separated by a space, and only the date part is
            // compared. With no machine the passed-date branch is skipped.
            String[] created_date = mLeUser.machine != null ? mLeUser.machine.created_at.split(" ") : null;
            // Shows the passed image for a date before dob, or from dob up to but not including
            // the machine's creation date. Example: dob 2019-03-01 and created_at 2019-05-10
            // 08:00:00; a query for 2019-04-02 matches, a query for 2019-05-10 does not.
            if (created_date != null && ((querydate.compareTo(mLeUser.machine.dob) >= 0
                    && querydate.compareTo(created_date[0]) < 0) || querydate.compareTo(mLeUser.machine.dob) < 0)) {
                tv_task.setVisibility(View.GONE);
                layout_task.setVisibility(View.GONE);
                llayout_defaultempty.setVisibility(View.VISIBLE);
                img_defaultempty.setImageResource(R.drawable.date_passed);
            } else if (querydate
                    .compareTo(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance()
                            .getTime())) > 0
                    && (mMainPageResult == null || mMainPageResult.audio_interaction == null || mMainPageResult.audio_interaction
                    .isEmpty())) {
                // A future date shows the future image only when there is no response or it has no
                // audio interactions. mMainPageResult is read only when the first test fails.
                tv_task.setVisibility(View.GONE);
                layout_task.setVisibility(View.GONE);
                llayout_defaultempty.setVisibility(View.VISIBLE);
                img_defaultempty.setImageResource(R.drawable.date_future);
            } else {
                tv_task.setVisibility(View.VISIBLE);
                layout_task.setVisibility(View.VISIBLE);
                llayout_defaultempty.setVisibility(View.GONE);
            }
        } else {
            tv_task.setVisibility(View.VISIBLE);
            layout_task.setVisibility(View.VISIBLE);
            llayout_defaultempty.setVisibility(View.GONE);
        }
    }

    /**
     * 获取设备基本信息
     */
    private void getMachineStatus() {
        // With LeConfig.marker 2 the status request goes over the socket; otherwise it goes over
        // the IM helper, and only when that helper exists and is logged in. With neither, nothing
        // is sent.
        if (LeConfig.marker == 2) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 202);
                jsonObject.put("act", "videostatu");

                SocketThreadManager.getInstance().send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // Refreshes the stored helper from the application, so finishSetAlarm and onDestroy
            // use the latest one.
            mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
            if (mImHelper != null) {
                if (mImHelper.isLogin()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "app");
                        jsonObject.put("act", "machineinfo");

                        mImHelper.send(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化数据和控件
     */
    @SuppressLint({"HandlerLeak", "SimpleDateFormat"})
    private void initData() {

        // The handler given to the fragment adds nothing to default message handling, so messages
        // it posts have no effect here.
        myCalenderFragment = new MyCalendarFragment(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }, true);
        myCalenderFragment.setOnDateSelectListener(this);
        // The container R.id.re_cotent exists only after onCreate's delayed runnable has set the
        // real layout, which is why this runs from there.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.re_cotent, myCalenderFragment).show(myCalenderFragment).commit();

        // After 1500 ms the fragment switches to month view and the title is redrawn from its
        // month string, whose characters 0-4 and 5-7 hold the year and month; 2020-07-15 gives
        // 2020年 07月. onDestroy drops this runnable if it has not run yet.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                myCalenderFragment.switch2MonthView();
                String temp = myCalenderFragment.getMonthViewDateStr();
                String curYear = temp.substring(0, 4);
                String curMonth = temp.substring(5, 7);
                tvCurrentMonth.setText(curYear + "年 " + curMonth + "月");
            }
        }, 1500);


        // Assigned only here, so it does not move past midnight while the page stays open.
        mCurDay = new SimpleDateFormat("yyyy-MM-dd")
                .format(Calendar.getInstance().getTime());

        mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        // Falls back to the stored user. With neither, the login screen is opened and this page
        // closes.
        if (mLeUser == null) {
            mLeUser = Tools.restoreLeUser();
        }

        // onCreate checks mLeUser after this returns and stops before loading any data.
        if (mLeUser == null) {
            Toast.makeText(BabyCalenderActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
            Intent intent_login = new Intent(BabyCalenderActivity.this, LoginActivity.class);
            intent_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent_login);
            finish();

        }

    }

    /**
     * 初始化童年时光等菜单控件
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // task_views and listview_habitplan are looked up again from the layout set in onCreate.
        task_views = findViewById(R.id.task_views);


        tv_habitlabel = findViewById(R.id.tv_habitlabel);
        if (btn_beginclass != null) {
            btn_beginclass.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
        }

        tv_recustom = (TextView) findViewById(R.id.tv_recustom);
        tv_recustom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_recustom.setOnClickListener(this);
        listview_habitplan = (SwipeMenuListView) findViewById(R.id.list_habitplan);
        listview_habitplan.setHiderMore(true);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {

                // Plans with is_customized 2 get no swipe menu and so cannot be deleted here;
                // every other row gets one delete item, which becomes menu index 0.
                if (arrayListHabitPlan.get(position) != null
                        && arrayListHabitPlan.get(position).is_customized == 2) {
                    return;
                }

                SwipeMenuItem deleteItem = new SwipeMenuItem(BabyCalenderActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(240, 240, 240)));
                deleteItem.setWidth(Tools.getPixelByDip(BabyCalenderActivity.this, 90));
                deleteItem.setIcon(R.drawable.btn_del);
                menu.addMenuItem(deleteItem);
            }
        };
        listview_habitplan.setMenuCreator(creator);
        listview_habitplan.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the delete item built by the creator above.
                switch (index) {
                    case 0: {

                        new CustomAsyncTask(BabyCalenderActivity.this,
                                new IAsyncTask() {
                                    public ResponseResult doInbackground(
                                            Activity context) {

                                        // Reads the user afresh into a local that shadows the
                                        // field; the request needs its sno.
                                        LeUser mLeUser = LeXiaoXiaoBanApp
                                                .getInstance().getUser_2();
                                        if (mLeUser == null) {
                                            mLeUser = Tools.restoreLeUser();
                                        }
                                        ResponseResult responseCache = null;
                                        HashMap<String, Object> params = new HashMap<String, Object>();
                                        params.put("sno", mLeUser.sno);

                                        // The mode parameter is sent only when the IM transport is
                                        // in use.
                                        if (LeConfig.marker != 2) {
                                            params.put("mode", "im");
                                        }

                                        // Customized plans (is_customized 1) are deleted through
                                        // habits_customized_plan/{id}, and all other plans through
                                        // habits_plan/{id}.
                                        if (arrayListHabitPlan.get(position).is_customized == 1) {
                                            responseCache = HttpUtils.startRequest(
                                                    HttpUtils.API_URL
                                                            + "/api/2.0/operation/habit/"
                                                            + "habits_customized_plan/"
                                                            + arrayListHabitPlan.get(position).id,
                                                    params, "DELETE");
                                        } else {
                                            responseCache = HttpUtils.startRequest(
                                                    HttpUtils.API_URL
                                                            + "/api/2.0/operation/habit/"
                                                            + "habits_plan/"
                                                            + arrayListHabitPlan.get(position).id,
                                                    params, "DELETE");
                                        }

                                        return responseCache;
                                    }

                                    @Override
                                    public void onRecieveData(Activity context,
                                                              ResponseResult responseCache) {

                                        // The row is removed only if the position is still inside
                                        // the list, since a plan reload may have replaced the list
                                        // while the request ran. On failure the server's message
                                        // text, if any, is shown as a toast.
                                        if (responseCache.isSuccess()) {
                                            if (arrayListHabitPlan != null
                                                    && position < arrayListHabitPlan.size()) {
                                                arrayListHabitPlan.remove(position);
                                                mHabitPlanAdapter.notifyDataSetChanged();
                                            }

                                        } else {
                                            if (Tools.isNotNullStr(responseCache.data)) {
                                                Toast.makeText(BabyCalenderActivity.this, responseCache.data, Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    }
                                }).execute();

                    }
                    break;
                }
                return false;
            }
        });

        listview_habitplan.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onClickSwipeOpen(int position) {
            }

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
    }

    /**
     * 根据月份展开数据
     *
     * @param dateStr
     */
    private void loadDataByMonth(final String dateStr) {
        // Sends a GET to /api/2.0/index/date with the user's sno and dateStr; the reply is handled
        // in onRecieveData on the activity.
        new CustomAsyncTask(this, new IAsyncTask() {
            public ResponseResult doInbackground(Activity context) {

                // Restores the stored user into the field when the app holds none.
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }

                ResponseResult response = null;

                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", mLeUser.sno);
                params.put("date", dateStr);
                response = HttpUtils
                        .startRequest(HttpUtils.API_URL
                                        + "/api/2.0/index/date",
                                params, "GET");

                return response;
            }

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onRecieveData(Activity context,
                                      ResponseResult response) {

                // Only a successful, non-empty reply replaces mMainPageResult and redraws the week
                // recommendation and the task list; otherwise the previous result stays.
                if (response.isSuccess()
                        && Tools.isNotNullStr(response.data)) {
                    mMainPageResult = JsonSerializer.getInstance()
                            .deserialize(response.data,
                                    MainPageResult.class);

                    if (Tools.isNotEmpty(mMainPageResult)) {

                        updateWeekRecomAnim(dateStr);

                        updateDayTask(dateStr);
                    }
                }

                // dateStatus is set whether or not the request succeeded. Example: with today
                // 2020-07-15 and dateStr 2020-07-20 it becomes 1, so the begin-class button is
                // disabled.
                String today = new SimpleDateFormat("yyyy-MM-dd")
                        .format(Calendar.getInstance().getTime());
                if (dateStr.compareTo(today) < 0) {
                    dateStatus = -1;
                } else if (dateStr.compareTo(today) == 0) {
                    dateStatus = 0;
                } else if (dateStr.compareTo(today) > 0) {
                    dateStatus = 1;
                }

                updateBeginClassBtn();

                checkAnimAndTaskNumber(dateStr);

                // isPageChanged and the loading dialog are reset after each reply, whatever its
                // result.
                isPageChanged = false;
                dismissLoading();
            }
        }).execute();
    }

    /**
     * 查询请求习惯的计划
     *
     * @param strDate
     */
    @SuppressLint("SimpleDateFormat")
    private void loadHabitsPlan(final String strDate) {
        // Only one plan request runs at a time. A date requested while one is in flight is
        // loaded when that request ends.
        if (isLoading) {
            return;
        }

        // This method is also reached with selectQueryDate when a finished request reloads; a null
        // or empty date ends that chain here.
        if (Tools.isEmpty(strDate)) {
            return;
        }

        isLoading = true;

        // Requests GET /api/2.0/operation/habit/habits_plan with sno and date; the result passes
        // through the filter, then the subscriber, then the completion step below.
        Async.start(new Func0<ResponseResult>() {
            @Override
            public ResponseResult call() {
                LeUser mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
                if (mLeUser == null) {
                    mLeUser = Tools.restoreLeUser();
                }
                ResponseResult result = null;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", mLeUser.sno);

                params.put("date", strDate);

                result = HttpUtils.startRequest(HttpUtils.API_URL
                                + "/api/2.0/operation/habit/habits_plan", params,
                        "GET");
                return result;
            }
        }).filter(new Func1<ResponseResult, Boolean>() {
            @Override
            public Boolean call(ResponseResult result) {
                // A null, empty or failed result is dropped here. The subscriber then receives
                // nothing, and the completion step redraws the list already held.
                if (result == null || !Tools.isNotEmpty(result)) {
                    return false;
                }

                return result.isSuccess();
            }
        }).doOnCompleted(new Action0() {
            // The subscriber and this step both post to the main thread, the subscriber first, so
            // the new list is assigned before this redraw reads it. On an error only the error
            // handler runs; it clears isLoading without redrawing.
            @Override
            public void call() {

                runOnUiThread(new Runnable() {

                    public void run() {

                        if (arrayListHabitPlan == null) {
                            arrayListHabitPlan = new ArrayList<HabitPlan>();
                        }

                        // The adapter is created once and afterwards only given the new list, but
                        // it is set on the list view on every reply.
                        if (mHabitPlanAdapter == null) {
                            mHabitPlanAdapter = new HabitPlanAdapter(BabyCalenderActivity.this,
                                    arrayListHabitPlan, listview_habitplan);

                        } else {
                            mHabitPlanAdapter.updateListData(arrayListHabitPlan);
                        }

                        mHabitPlanAdapter.setOnSetAlarmListener(BabyCalenderActivity.this);

                        listview_habitplan.setAdapter(mHabitPlanAdapter);

                        addEmptyView();

                        // Only the HH:mm:ss half of the current time is compared with each plan's
                        // time. That orders correctly only when plan times use the same
                        // zero-padded form.
                        String curDateTime = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                        String[] curDateTimeSplits = curDateTime.split(" ");

                        if (arrayListHabitPlan != null) {
                            // Locks time editing for plans earlier than now and for a plan exactly
                            // at now. The loop stops at the first plan at or after now and scrolls
                            // to it unless device music is playing. Example: at 09:30:00 with
                            // plans 08:00:00, 09:30:00 and 12:00:00, the first two are locked, the
                            // list scrolls to row 1, and 12:00:00 stays editable.
                            for (int i = 0; i < arrayListHabitPlan.size(); i++) {
                                HabitPlan habitPlan = arrayListHabitPlan.get(i);
                                if (habitPlan != null) {
                                    if (habitPlan.time.compareTo(curDateTimeSplits[1]) >= 0) {

                                        if (habitPlan.time.compareTo(curDateTimeSplits[1]) == 0) {
                                            habitPlan.allowEditTime = false;
                                        }

                                        if (!isPlayingMusic) {
                                            listview_habitplan.setSelection(i);
                                        }
                                        break;
                                    } else {
                                        habitPlan.allowEditTime = false;
                                    }
                                }
                            }
                        }

                        // An empty list leaves these views as they were; the empty view set above
                        // stands in for the rows.
                        if (arrayListHabitPlan != null && !arrayListHabitPlan.isEmpty()) {
                            view_habit.setVisibility(View.VISIBLE);
                            tv_habitlabel.setVisibility(View.VISIBLE);
                            listview_habitplan.setVisibility(View.VISIBLE);
                        }

                        // Sizes the list to the height of its rows after the data and edit locks
                        // are in place.
                        Tools.setListViewHeightBasedOnChildren(listview_habitplan);

                        mHabitPlanAdapter.notifyDataSetChanged();

                        if (rel_top != null) {
                            rel_top.setFocusable(true);
                            rel_top.setFocusableInTouchMode(true);
                            rel_top.requestFocus();
                        }

                        // isLoading is cleared on the main thread once the view work has run.
                        isLoading = false;
                        // Callers assign selectQueryDate after calling this method, so when a
                        // request was not blocked the two dates match and no reload follows.
                        if (!strDate.equals(selectQueryDate)) {
                            loadHabitsPlan(selectQueryDate);
                        }
                    }
                });
            }
        }).subscribe(new Action1<ResponseResult>() {
            @Override
            public void call(ResponseResult responseResult) {
                // A reply without a body yields an empty list, which clears the shown plans.
                final ArrayList<HabitPlan> plans;
                if (Tools.isNotEmpty(responseResult)
                        && Tools.isNotEmpty(responseResult.data)) {

                    plans = (ArrayList<HabitPlan>) JsonSerializer.getInstance()
                            .deserialize(responseResult.data,
                                    ArrayList.class, HabitPlan.class);

                } else {
                    plans = new ArrayList<HabitPlan>();
                }
                // The list field is swapped on the main thread, where the completion step and the
                // other readers use it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        arrayListHabitPlan = plans;
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        isLoading = false;
                    }
                });
            }
        });
    }

    /**
     * 预览选中的mp3
     *
     * @param mUrl
     */
    private void previewMp3(String mUrl) {
        // Each preview releases the old player first, so a new MediaPlayer is always built and set
        // up from its idle state.
        releaseMp3Player();
        boolean mIsError = false;
        if (mp3Player == null) {
            mp3Player = new MediaPlayer();
        }
        try {
            mp3Player.setDataSource(mUrl);
        } catch (IllegalArgumentException e) {
            mIsError = true;
            e.printStackTrace();
        } catch (SecurityException e) {
            mIsError = true;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            mIsError = true;
            e.printStackTrace();
        } catch (IOException e) {
            mIsError = true;
            e.printStackTrace();
        }
        // A failed setDataSource skips playback entirely. Preparation runs asynchronously and
        // playback starts once the player is ready.
        if (!mIsError) {
            try {
                mp3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mp3Player.prepareAsync();
                // The completion listener is attached after prepareAsync; it can only fire after
                // onPrepared has started playback.
                mp3Player.setOnCompletionListener(mediaPlayerListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Ends the preview state and restores the item's static icon when a clip plays to the end. The
     * player itself is kept until the next preview or onDestroy releases it.
     */
    private OnCompletionListener mediaPlayerListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mIsPreviewing = false;
            if (mLastTv != null) {
                stopAnimation(mLastTv);
            }
        }
    };

    /**
     * stop can throw IllegalStateException when the player never got prepared, for instance after
     * setDataSource failed. The exception is caught, so release and the null reset still run.
     * Calling this with no player does nothing.
     */
    private void releaseMp3Player() {
        if (mp3Player != null) {
            try {
                mp3Player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mp3Player.setOnCompletionListener(null);
            mp3Player.release();
            mp3Player = null;
        }
    }

    /**
     * Puts a fresh preview_anim drawable in the right-hand compound slot and starts it; a null
     * view is ignored.
     */
    private void startAnimation(TextView textView) {
        if (textView != null) {
            // 只显示动画效果
            AnimationDrawable emotionAnim = (AnimationDrawable) ContextCompat.getDrawable(BabyCalenderActivity.this, R.drawable.preview_anim);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, emotionAnim, null);
            emotionAnim.start();
        }
    }

    private void stopAnimation(TextView textView) {
        if (textView != null) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. A view whose right
            // drawable is not animated is left alone, so its icon is not reset.
            Drawable rightDrawable = textView.getCompoundDrawables()[2];
            if (!(rightDrawable instanceof AnimationDrawable)) {
                return;
            }
            AnimationDrawable emotionAnim = (AnimationDrawable) rightDrawable;

            if (emotionAnim != null && emotionAnim.isRunning()) {
                // 如果动画效果正在运行，而且没有再被释放，则先停止

                emotionAnim.stop();
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(BabyCalenderActivity.this, R.drawable.preview_record_img), null);
        }
    }

    /**
     * 更新开始上课控件
     */
    private void updateBeginClassBtn() {

        // For -1 (past) the button is only enabled and keeps its current background. For 0 (today)
        // it is enabled with the normal background, and for 1 (future) it shows the normal
        // background but is disabled. The initial -2 changes nothing.
        switch (dateStatus) {
            case -1:
                // 以前未完成的课程
                btn_beginclass.setEnabled(true);
                break;
            case 0:
                btn_beginclass.setEnabled(true);
                btn_beginclass.setBackgroundResource(R.drawable.begin_class_normal);
                break;
            case 1:

                btn_beginclass.setBackgroundResource(R.drawable.begin_class_normal);
                btn_beginclass.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * 更新童年时光
     */
    @SuppressLint("SimpleDateFormat")
    private void updateDayTask(String strDate) {

        // The same list object is cleared and refilled rather than replaced.
        if (listLeActionItem == null) {
            listLeActionItem = new ArrayList<LeAudioActionItem>();
        } else {
            listLeActionItem.clear();
        }

        // interactionId stays 0 when no audio plan matches strDate.
        int interactionId = 0;
        if (Tools.isNotEmpty(mMainPageResult)) {
            if (mMainPageResult.audio_interaction != null
                    && !mMainPageResult.audio_interaction.isEmpty()) {
                // Takes the first plan whose date string contains strDate; later matches are
                // ignored.
                for (LeAudioActionPlan leAudioActionPlan : mMainPageResult.audio_interaction) {
                    if (leAudioActionPlan != null) {
                        if (leAudioActionPlan.date.contains(strDate)) {
                            listLeActionItem.addAll(leAudioActionPlan.actions);
                            interactionId = leAudioActionPlan.interaction_id;
                            break;
                        }
                    }
                }
            }
        }

        if (listLeActionItem == null) {
            listLeActionItem = new ArrayList<LeAudioActionItem>();
        }

        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance()
                .getTime());
        // CustomChecked is false for future dates and true for today. For past dates it is true
        // only when the app's growth period equals the one in mMainPageResult.growth_info, a read
        // that needs mMainPageResult present, which loadDataByMonth checks before calling here.
        boolean CustomChecked = false;
        if (strDate.compareTo(today) > 0) {
            CustomChecked = false;
        } else {

            if (strDate.compareTo(today) < 0) {
                //适用于过去的时间
                if (LeXiaoXiaoBanApp.getInstance().getGrowth_period() == mMainPageResult.growth_info.growth_period) {
                    CustomChecked = true;
                }
            } else {
                //适用于今天的时间
                CustomChecked = true;
            }
        }

        // A new adapter is built on each call and set on task_views, replacing the previous
        // adapter and its listeners.
        mMyTaskAdapter = new MyTaskAdapter(this, listLeActionItem, interactionId, CustomChecked);

        mMyTaskAdapter.setOnPreviewClickListener(new OnPreviewClickListener() {
            @Override
            public void onPreviewClick(TextView textView, int videoId, String mUrl) {
                // Tapping a different item stops the last item's animation and starts a new
                // preview. Tapping the same item flips mIsPreviewing and starts or stops to match.
                // Example: a first tap on item 5 plays it, a second tap stops it and a third plays
                // it again; if the clip ended in between, mIsPreviewing is already false and the
                // next tap plays it.
                if (videoId != mSelectedId) {
                    stopAnimation(mLastTv);

                    startAnimation(textView);

                    mIsPreviewing = true;

                    previewMp3(mUrl);

                } else {
                    if (mIsPreviewing) {
                        mIsPreviewing = false;
                    } else {
                        mIsPreviewing = true;
                    }
                    if (mIsPreviewing) {
                        startAnimation(textView);
                        previewMp3(mUrl);
                    } else {
                        stopAnimation(textView);
                        releaseMp3Player();
                    }
                }
                // Remembered so the next tap can tell a new item from a repeat of this one.
                mLastTv = textView;
                mSelectedId = videoId;
            }

            // Stops the animation of the last previewed item and releases the player, whichever
            // item asked.
            @Override
            public void onStopPreview() {
                mIsPreviewing = false;
                if (mLastTv != null) {
                    stopAnimation(mLastTv);
                }
                releaseMp3Player();
            }
        });

        mMyTaskAdapter.setOnCheckListener(this);

        task_views.setAdapter(mMyTaskAdapter);

        // Sizes task_views to the height of its rows after the new adapter is set.
        Tools.setListViewHeightBasedOnChildren(task_views);
        mMyTaskAdapter.notifyDataSetChanged();
    }

    /**
     * 日历切换时，查询当前周的推荐的动画
     */
    private void updateWeekRecomAnim(String strDate) {

        // Cleared first, so a date with no matching clause leaves no recommendation; the first
        // clause whose date is a substring of strDate is kept.
        mLeWatchingPlanWeek = null;

        if (Tools.isNotEmpty(mMainPageResult)
                && Tools.isNotEmpty(mMainPageResult.clause)
                && !mMainPageResult.clause.isEmpty()) {

            for (LeWatchingPlan leWatchingplan : mMainPageResult.clause) {
                if (strDate.contains(leWatchingplan.date)) {
                    mLeWatchingPlanWeek = leWatchingplan;
                    break;
                }
            }
        }

    }


    /**
     * date is expected as yyyy-MM-dd, since characters 0-4 and 5-7 are read as the year and month.
     * DateType containing week selects the week-paging branch at the end.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public void changeDate(String date, String DateType) {

        if (Tools.isEmpty(date)) {
            return;
        }

        String curYear = date.substring(0, 4);
        String curMonth = date.substring(5, 7);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        String dateOftthisMonth = null;
        String lastDayOfThisMonth = null;
        // Finds the first and last days of the month of date. Example: 2020-02-14 gives 2020-02-01
        // and 2020-02-29, since getActualMaximum counts the leap day. If parsing fails, both stay
        // null.
        try {
            Date date2 = simpleDateFormat.parse(date);
            Calendar cale = Calendar.getInstance();
            cale.setTime(date2);
            cale.set(Calendar.DAY_OF_MONTH, 1);
            cale.getTime();

            dateOftthisMonth = "" + simpleDateFormat.format(cale.getTime());

            Calendar c = Calendar.getInstance();
            c.setTime(date2);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            c.getTime();

            lastDayOfThisMonth = "" + simpleDateFormat.format(c.getTime());

        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // 设置年月
        tvCurrentMonth.setText(curYear + "年 " + curMonth + "月");

        isPageChanged = true;

        mCustomDate = date;

        // 处理可滚动月历
        LeUser mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (mLeUser == null) {
            mLeUser = Tools.restoreLeUser();
        }
        if (Tools.isNotEmpty(mLeUser)) {
            if (mCustomDate != null) {

                LeMachine machineInfo = mLeUser.machine;
                // Dropping the last three characters turns 2019-03-14 into 2019-03. The month view
                // is made not scrollable when machine.dob contains that month, and scrollable in
                // every other case, including no user or no machine.
                String currentInstruction = mCustomDate.substring(0,
                        mCustomDate.length() - 3);
                if (machineInfo != null) {
                    if (machineInfo.dob.contains(currentInstruction)) {
                        if (myCalenderFragment != null) {
                            myCalenderFragment.setMonthViewScrollble(false);
                        }
                    } else {
                        if (myCalenderFragment != null) {
                            myCalenderFragment.setMonthViewScrollble(true);
                        }
                    }
                } else {
                    if (myCalenderFragment != null) {
                        myCalenderFragment.setMonthViewScrollble(true);
                    }
                }
            } else {
                if (myCalenderFragment != null) {
                    myCalenderFragment.setMonthViewScrollble(true);
                }
            }
        } else {
            if (myCalenderFragment != null) {
                myCalenderFragment.setMonthViewScrollble(true);
            }
        }

        // 设置年月
        tvCurrentMonth.setText(curYear + "年 " + curMonth + "月");
        if (!isPageChanged) {
            return;
        }

        if (!mCustomDate.contains(mCurDay)) {
            // 月初的日期
            String minDate = mCustomDate.substring(0, 7) + "-01";
        }
        // Week paging loads the exact date. Month paging keeps the calendar's selected day when it
        // lies inside the new month and otherwise loads the month's first day. Example: with
        // 2020-01-20 selected and the page moved to February, 2020-02-01 is loaded.
        if (DateType.contains("week")) {
            loadDataByMonth(mCustomDate);
            loadHabitsPlan(mCustomDate);
            selectQueryDate = mCustomDate;

        } else {
            if (myCalenderFragment.getSelectTime().compareTo(lastDayOfThisMonth) > 0
                    || myCalenderFragment.getSelectTime().compareTo(dateOftthisMonth) < 0) {
                loadDataByMonth(dateOftthisMonth);

                loadHabitsPlan(dateOftthisMonth);
                selectQueryDate = dateOftthisMonth;
            } else {
                loadDataByMonth(myCalenderFragment.getSelectTime());
                loadHabitsPlan(myCalenderFragment.getSelectTime());
                selectQueryDate = myCalenderFragment.getSelectTime();
            }
        }
    }

    /**
     * Called through HabitPlanAdapter's alarm listener. It reloads the shown date's plan and tells
     * the device, with act habit_update and the user's id as data. Before any date has been
     * queried, nothing happens.
     */
    @Override
    public void finishSetAlarm() {
        if (Tools.isNotEmpty(selectQueryDate)) {
            loadHabitsPlan(selectQueryDate);

            if (LeConfig.marker == 2) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 202);
                    jsonObject.put("act", "habit_update");
                    jsonObject.put("data", mLeUser.id);
                    SocketThreadManager.getInstance().send(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // mImHelper is assigned only on the IM path in onCreate and getMachineStatus, so
                // without it no update is sent.
                if (mImHelper != null) {
                    if (mImHelper.isLogin()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", "app");
                            jsonObject.put("act", "habit_update");
                            jsonObject.put("data", mLeUser.id);

                            mImHelper.send(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recustom:
                Intent intent2 = new Intent();

                intent2.setClass(BabyCalenderActivity.this, MyPainPointSelectActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent2);
                break;
            case R.id.btn_beginclass:
                // For a future date the click only resets the background; for any other status
                // nothing further happens here.
                switch (dateStatus) {
                    case 0:

                        break;
                    case 1:
                        btn_beginclass
                                .setBackgroundResource(R.drawable.begin_class_normal);
                        break;

                    default:
                        break;
                }
                break;
            case R.id.imgbtn_back:
                finish();
                break;
            case R.id.rela_btnPreMonth:
                if (myCalenderFragment != null) {
                    myCalenderFragment.pagerLast();
                }
                break;
            case R.id.rela_btnNextMonth:
                if (myCalenderFragment != null) {
                    myCalenderFragment.pagerNext();
                }
                break;

            case R.id.device_stateview:
                // Device details need a login; otherwise the login screen opens with SINGLE_TOP.
                if (LeConfig.isLogin) {
                    startActivity(new Intent(BabyCalenderActivity.this,
                            DevicePropertyActivity.class));
                } else {
                    Intent intent1 = new Intent(BabyCalenderActivity.this,
                            LoginActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A placeholder layout and a loading dialog are shown first; the real layout and all setup
        // run 50 ms later on the handler.
        setContentViewWithoutInject(R.layout.activity_dummy);
        showloading("");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.baby_plan);

                hideTitleView();

                // Starts at today, so the first updateBeginClassBtn enables the button before any
                // data arrives.
                dateStatus = 0;

                // Registers for device data and state on the transport in use; onDestroy removes
                // the same listeners.
                if (LeConfig.marker == 2) {
                    SocketThreadManager.getInstance().setDataReceivedListener(BabyCalenderActivity.this);
                    SocketThreadManager.getInstance().setDeviceStateListener(BabyCalenderActivity.this);
                } else {
                    mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
                    if (mImHelper != null) {
                        if (mImHelper.isLogin()) {
                            mImHelper.setOnDataReceivedListener(BabyCalenderActivity.this);
                            mImHelper.setDeviceStateListener(BabyCalenderActivity.this);
                        }
                    }
                }

                updateBeginClassBtn();
                // initView must run after the real layout is set. initData must run before any
                // load, because it sets mCurDay and mLeUser.
                initView();
                initData();
                // initData found no user and has already opened the login screen and finished this
                // page.
                if (mLeUser == null) {
                    dismissLoading();
                    return;
                }
                loadDataByMonth(mCurDay);

                loadHabitsPlan(mCurDay);

                selectQueryDate = mCurDay;

                if (myCalenderFragment != null) {
                    String temp = myCalenderFragment.getMonthViewDateStr();
                    String curYear = temp.substring(0, 4);
                    String curMonth = temp.substring(5, 7);
                    tvCurrentMonth.setText(curYear + "年 " + curMonth + "月");
                }
            }
        }, 50);
        // The status request goes out after 1000 ms, after the 50 ms runnable has registered the
        // listeners.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMachineStatus();
            }
        }, 1000);


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onUpgrade(int UpgradeType) {

    }

    @Override
    public void onCheckDeviceVersion(String version) {

    }

    @Override
    public void onCheckClick() {

    }

    @Override
    public void onDataReceived(final String packet) {
        // All handling is posted to the main thread because it touches views and list fields.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Tools.isNotEmpty(packet)) {
                    try {

                        JSONObject jsonObject = new JSONObject(packet.toString());
                        // The branches are tried in order: an act containing habit first, then a
                        // code containing server, then a code containing device.
                        if (Tools.isNotEmpty(jsonObject) && !jsonObject.isNull("act")
                                && jsonObject.getString("act").contains("habit")) {
                            //act 含 habit 时,收到播放的习惯模型的数据
                            String jsonData = jsonObject.getString("data");
                            if (Tools.isNotEmpty(jsonData)) {
                                // isPlayingMusic turns true for each habit packet that has data,
                                // and back to false below when its PlayState contains stop.
                                isPlayingMusic = true;
                                mHabitMusic = JsonSerializer.getInstance().deserialize(
                                        jsonData, HabitMedia.class);
                                if (mHabitMusic != null) {

                                    // Scrolls the habit list to the first plan whose id equals the
                                    // playing media's id; customized and other plans are matched
                                    // the same way.
                                    if (arrayListHabitPlan != null && arrayListHabitPlan.size() > 0) {
                                        for (int i = 0; i < arrayListHabitPlan.size(); i++) {
                                            HabitPlan mPlan = arrayListHabitPlan.get(i);
                                            if (mPlan != null && mPlan.is_customized == 1) {
                                                if (mPlan != null) {

                                                    if (mPlan.id == mHabitMusic.id) {
                                                        listview_habitplan.setSelection(i);
                                                        break;
                                                    }


                                                }
                                            } else {
                                                if (mPlan != null) {
                                                    if (mPlan.id == mHabitMusic.id) {
                                                        listview_habitplan.setSelection(i);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (Tools.isNotEmpty(mHabitMusic.PlayState)
                                            && mHabitMusic.PlayState.contains("stop")) {
                                        isPlayingMusic = false;
                                    }


                                    if (mHabitPlanAdapter != null) {
                                        mHabitPlanAdapter.updatePlayingInfo(mHabitMusic);
                                    }
                                }
                            }
                        } else if (Tools.isNotEmpty(jsonObject) && !jsonObject.isNull("code")
                                && jsonObject.getString("code").contains("server")) {
                            String act = jsonObject.getString("act");
                            if (Tools.isNotEmpty(act)) {
                                // Device login and logout packets from the server update the
                                // shared LeConfig.isDeviceConnect flag, which onResume reads.
                                if (act.contains("Device_Login")) {
                                    LeConfig.isDeviceConnect = true;
                                } else if (act.contains("Device_Logout")) {
                                    LeConfig.isDeviceConnect = false;
                                } else if (act.contains("Device_APP_Connection_Switched")) {

                                }
                            }
                        } else if (Tools.isNotEmpty(jsonObject) && !jsonObject.isNull("code")
                                && jsonObject.getString("code").contains("device")) {
                            String act = jsonObject.getString("act");
                            if (act.contains("Device_APP_Connection_Switched")) {

                            }
                        }
                    } catch (JSONException e) {
                        // A packet that is not JSON, or that lacks a key read with getString such
                        // as data, is dropped here.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRemoteLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is checked for null because this callback can arrive before the real
                // layout is set.
                if (device_stateview != null) {
                    device_stateview.setPlaying(false);
                }
            }
        });
    }

    @Override
    public void onReceivedVoiceMessage(String message) {

    }

    @Override
    public void onDateSelected(String selectTime) {
        // Loads page data and the habit plan for the tapped day, then titles the page with its
        // year and month. selectQueryDate is assigned after the call, as loadHabitsPlan expects.
        loadDataByMonth(selectTime);
        loadHabitsPlan(selectTime);
        selectQueryDate = selectTime;
        if (Tools.isNotEmpty(selectTime)) {
            tvCurrentMonth.setText(selectTime.subSequence(0, 4) + "年 " + selectTime.substring(5, 7) + "月");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the delayed runnables from onCreate and initData, so none of them runs after the
        // page is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (listview_habitplan != null) {
            listview_habitplan.setOnItemClickListener(null);
        }
        if (device_stateview != null) {
            device_stateview.cancelTimer();
        }

        // Unregisters from the same transport chosen in onCreate.
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().removeDeviceStateListener(BabyCalenderActivity.this);
            SocketThreadManager.getInstance().removeDataReceivedListener(BabyCalenderActivity.this);
        } else {
            if (mImHelper != null) {
                mImHelper.removeDataReceivedListener(BabyCalenderActivity.this);
                mImHelper.removeDeviceStateListener(BabyCalenderActivity.this);
            }
        }

        releaseMp3Player();
        super.onDestroy();
    }

    @Override
    public void onConnectionChanged(boolean isConnect) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The bar animation is stopped when the device is not connected or the network is down; it
        // is never restarted here.
        if (!LeConfig.isDeviceConnect) {
            if (device_stateview != null) {
                device_stateview.setPlaying(false);
            }
        }
        if (!LeConfig.isInternetAvailable) {
            if (device_stateview != null) {
                device_stateview.setPlaying(false);
            }
        }
    }


    @Override
    public void onNetWorkDisconn() {
    }


    @Override
    public void onPowerChanged(int power) {

    }


    @Override
    public void onPlayPrevFailed() {

    }

    @Override
    public void onPlayNextFailed() {

    }

    @Override
    public void onPlayMedia(final PlayState playState, MediaType mediaType, final JSONObject jsonData) {
        // Mirrors the device's play state on the bar view, on the images in imgList and, for game
        // media, on the task adapter's item state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mPlayState = playState;

                // Media without a type count as radio, so they never take the game path.
                String type;
                if (jsonData.has("type")) {
                    type = jsonData.optString("type");
                } else {
                    type = "radio";
                }

                // While playing, the image tagged with the reported VideoId shows anim_pause and
                // every other image anim_play. Example: VideoId 7 marks the image tagged 7.
                if (playState.equals(PlayState.Playing)) {
                    device_stateview.setPlaying(true);
                    if (jsonData.has("VideoId")) {
                        mVideoId = jsonData.optInt("VideoId");
                        // 刷新第一页播放动画
                        if (!imgList.isEmpty()) {
                            for (ImageView imageView : imgList) {
                                if (((Integer) imageView.getTag()).intValue() == mVideoId) {
                                    imageView.setBackgroundResource(R.drawable.anim_pause);
                                } else {
                                    imageView.setBackgroundResource(R.drawable.anim_play);
                                }
                            }
                        }
                    }

                    // Game media pass the id and state to the task adapter; other media reset it
                    // to -1 and None.
                    if (Tools.isNotEmpty(type) && type.contains("game")) {

                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
                        }
                    } else {

                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
                        }
                    }
                } else if (playState.equals(PlayState.Pause)) {
                    // On pause every image goes back to anim_play, while mVideoId keeps the
                    // reported id.
                    device_stateview.setPlaying(false);
                    if (jsonData.has("VideoId")) {
                        mVideoId = jsonData.optInt("VideoId");
                    }
                    // 刷新第一页播放动画
                    if (!imgList.isEmpty()) {
                        for (ImageView imageView : imgList) {
                            imageView.setBackgroundResource(R.drawable.anim_play);

                        }
                    }

                    if (Tools.isNotEmpty(type) && type.contains("game")) {
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
                        }
                    } else {
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
                        }
                    }
                } else {
                    // Any other state clears mVideoId to -1; only game media update the task
                    // adapter, with -1 and that state.
                    mVideoId = -1;
                    device_stateview.setPlaying(false);
                    // 刷新第一页播放动画
                    if (!imgList.isEmpty()) {
                        for (ImageView imageView : imgList) {
                            imageView.setBackgroundResource(R.drawable.anim_play);

                        }
                    }


                    if (Tools.isNotEmpty(type) && type.contains("game")) {
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
                        }
                    }

                }
            }
        });
    }

    /**
     * Each ImageView added here must carry an Integer tag holding a video id, because onPlayMedia
     * casts the tag and compares it with VideoId.
     */
    private ArrayList<ImageView> imgList = new ArrayList<ImageView>();

}
