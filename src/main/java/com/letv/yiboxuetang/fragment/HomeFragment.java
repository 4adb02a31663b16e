/*
 * Drives the home screen for one selected date: the daily task list, the habit plan list with
 * swipe-to-delete, the teacher class list, and a calendar child fragment for choosing the date.
 * The view is built in onViewCreated through initView. onActivityCreated then runs initReceiver,
 * which registers the device listeners and a broadcast receiver, and initData, which starts the
 * loads. Calendar picks, pull-to-refresh, activity results and alarm callbacks all lead to the
 * same two loaders, loadDataByMonth and loadHabitsPlan, keyed by the date string in
 * selectQueryDate. Audio preview uses a single MediaPlayer and one set of toggle fields shared by
 * the task and habit adapters, so starting one preview stops the other. Device messages arrive
 * through onDataReceived and onPlayMedia and are posted to the UI thread before any view is
 * touched.
 */
package com.letv.yiboxuetang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.constant.RequestResultCodeConstant;
import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.activity.MyPainPointSelectActivity;
import com.letv.yiboxuetang.adapter.BabyHabitAdapter;
import com.letv.yiboxuetang.adapter.HabitPlanAdapter;
import com.letv.yiboxuetang.adapter.MyTaskAdapter;
import com.letv.yiboxuetang.adapter.OnPreviewClickListener;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CurrentGrowth_info;
import com.letv.yiboxuetang.model.HabitMedia;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.ImUserSig;
import com.letv.yiboxuetang.model.LeAudioActionItem;
import com.letv.yiboxuetang.model.LeAudioActionPlan;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.MainPageResult;
import com.letv.yiboxuetang.model.PainPointItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RefreshableView;
import com.letv.yiboxuetang.view.ScrollViewWithListView;
import com.letv.yiboxuetang.view.calendar.adpter.WeekCalendarAdpter;
import com.letv.yiboxuetang.view.calendar.fragment.MyCalendarFragment;
import com.letv.yiboxuetang.view.scrollview.ObservableScrollView;
import com.letv.yiboxuetang.view.scrollview.OnScrollChangedCallback;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenu;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuCreator;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuItem;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuListView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Implements the listener interfaces of the adapters, the calendar, the refresh view and the
 * device connection, so each of those components calls back into this one object; several of the
 * device callbacks are left empty.
 */
public class HomeFragment extends BaseFragment implements
        OnScrollChangedCallback, OnDataReceivedListener, DeviceStateListener,
        WeekCalendarAdpter.OnDateSelectListener, HabitPlanAdapter.OnSetAlarmListener,
        BabyHabitAdapter.OnConfirmClassListener, BabyHabitAdapter.OnSetAlarmListener2,
		MyTaskAdapter.OnCheckListener, RefreshableView.RefreshListener {

    private RefreshableView mRefreshableView;
	/**
	 * Set back to true by onRefresh and cleared by whichever loader callback finishes first.
	 */
	private boolean firstLoad = true;
	/**
	 * Formatted as "yyyy-M-d" without zero padding; it is only split to read year_c and month_c.
	 */
	private String currentDate;
	private int year_c, month_c;
	private boolean isWeekView;
	private View rel_teacher;
	private LinearLayout layout_task;
	private ArrayList<LeAudioActionItem> listLeActionItem = new ArrayList<LeAudioActionItem>();
	private LinearLayout llayout_defaultempty;
	private ImageView img_defaultempty;
	/**
	 * -2 means no load has finished yet; updateBeginClassBtn leaves the button unchanged for any
	 * value other than -1, 0 or 1.
	 */
	private int dateStatus = -2;// 0:今天 1:未来 -1:过去
	/**
	 * Set when the device reports habit media and cleared when its PlayState contains "stop";
	 * while it is set, loadHabitsPlan does not scroll the habit list to the current time slot.
	 */
	private boolean isPlayingMusic;
	private MainPageResult mMainPageResult;
	private TextView tv_task, tv_recustom, tv_habitlabel;
    private ObservableScrollView scroll_view;
    private View view_habit;
	private CurrentGrowth_info mCurrentGrowth_info;
	private LeMachine mLeBaby;
	private LeUser mLeUser;
	private String mCurDay;
	private String mCustomDate;
	private boolean isPrepared;
	private TextView tvDate;
    private ScrollViewWithListView task_views, teacherclass_views;
    /**
     * Sign of comparing the loaded date with today as zero-padded strings: negative for a past
     * day, zero for today, positive for a future day. Because it is static, every instance of this
     * fragment shares it.
     */
    private static int allowEditTime;
	private MyTaskAdapter mMyTaskAdapter;
	/**
	 * Replaced wholesale on the UI thread by the loadHabitsPlan subscriber, never edited in place
	 * there; positions used by the swipe menu and OnConfirmClick index into whichever list is
	 * current.
	 */
	private ArrayList<HabitPlan> arrayListHabitPlan, arrayListTeacherClass;

	private HabitPlanAdapter mHabitPlanAdapter;
	private SwipeMenuListView listview_habitplan;
	/**
	 * Guards only loadHabitsPlan. The separate loading field guards the refresh gesture against
	 * loadDataByMonth.
	 */
	private boolean isLoading;
	private BabyHabitAdapter mTeacherClassApater;
	private BroadcastReceiver mReceiver;
	private String selectQueryDate;
	private ImHelper mImHelper;
	private Handler handler;
	private ImUserSig mUserSigWrapper;
	private HabitMedia mHabitMusic;
	private MyCalendarFragment myCalenderFragment;
	private boolean isPageChanged;
	/**
	 * Public and static, so its contents outlive this fragment; getPainpointList clears and
	 * refills the same instance once it exists.
	 */
	public static ArrayList<PainPointItem> mPainPointList;
	public static ArrayList<Integer> mSelectedPainPointIds = new ArrayList<Integer>();
	private Button btn_customclass, btn_beginclass;
	
	/**
	 * Preview toggle state shared by both adapters' preview listeners. mSelectedId starts at -1,
	 * so the first tap on any row counts as a new selection.
	 */
	private boolean mIsPreviewing;
	private int mSelectedId = -1;
	private TextView mLastTv = null;
	private MediaPlayer mp3Player;
	
	/**
	 * Last state reported by onPlayMedia; it is passed to the task adapter together with mVideoId,
	 * where -1 means no video.
	 */
	private PlayState mPlayState = PlayState.None;
	private int mVideoId = -1;
	/**
	 * onPlayMedia casts each image's tag to Integer, so any view placed here needs an Integer tag.
	 */
	private ArrayList<ImageView> imgList = new ArrayList<ImageView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_home, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created before initView, and reused by onResume for its delayed device query;
		// initSoceket makes a new one only if it is still null.
		handler = new Handler();
		initView(view);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners and the receiver are registered before initData starts the network loads.
		initReceiver();
		initData();
	}

    /**
     * Set true here and at the start of each loadDataByMonth request, and false when its result is
     * handled; onRefresh ends the pull gesture at once while it is true.
     */
    private boolean loading;
	private void initView(View view) {  
        tv_habitlabel = (TextView) view.findViewById(R.id.tv_habitlabel);
        scroll_view = (ObservableScrollView) view.findViewById(R.id.scroll_view);
        scroll_view.setOnScrollChangedCallback(this);
        llayout_defaultempty = (LinearLayout) view.findViewById(R.id.llayout_defaultempty);
        tv_task = (TextView) view.findViewById(R.id.tv_task);
        layout_task = (LinearLayout) view.findViewById(R.id.layout_task);
        btn_customclass = (Button) view.findViewById(R.id.btn_customclass);
        btn_beginclass = (Button) view.findViewById(R.id.btn_beginclass);
        view_habit = view.findViewById(R.id.view_habit);
		rel_teacher = view.findViewById(R.id.rel_teacher);
		img_defaultempty = (ImageView) view.findViewById(R.id.img_defaultempty);
        Date date = new Date();
        // The unpadded month still parses: a month of 3 gives month_c 3, and the title's %02d then
        // shows it as "03".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        isPrepared = true;
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvDate.setText(year_c + "\u5e74"
                + String.format("%02d\u6708", month_c));
        if (isWeekView) {
            Drawable draw = getResources().getDrawable(
                    R.drawable.blue_arrow_down);
            draw.setBounds(0, 0, draw.getMinimumWidth(),
                    draw.getMinimumHeight());
        } else {
            Drawable draw = getResources().getDrawable(
                    R.drawable.blue_arrow_up);
            draw.setBounds(0, 0, draw.getMinimumWidth(),
                    draw.getMinimumHeight());
        }

        task_views = (ScrollViewWithListView) view.findViewById(R.id.task_views);
        teacherclass_views = (ScrollViewWithListView) view
                .findViewById(R.id.teacherclass_views);
        // Disabled so the teacher class list takes no touch input of its own.
        teacherclass_views.setEnabled(false);
        tv_recustom = (TextView) view.findViewById(R.id.tv_recustom);
        tv_recustom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // tv_recustom is routed to this fragment's onClick, which opens the pain point selection
        // screen for a result.
        tv_recustom.setOnClickListener(this);
        listview_habitplan = (SwipeMenuListView) view.findViewById(R.id.list_habitplan);
        listview_habitplan.setHiderMore(true);
        // Rows whose plan has is_customized == 2 get no menu, so they cannot be swiped open for
        // deletion. pos indexes arrayListHabitPlan directly, so that list must match the rows the
        // adapter shows.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int pos) {
                if (arrayListHabitPlan.get(pos) != null) {
                    if (arrayListHabitPlan.get(pos).is_customized == 2) {
                        return;
                    }
                }
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0,
                        0xF0, 0xF0)));
                // The fixed width of 90 dip is converted to pixels for the current screen density.
                deleteItem.setWidth(Tools.getPixelByDip(mContext, 90));
                deleteItem.setIcon(R.drawable.btn_del);
                menu.addMenuItem(deleteItem);
            }
        };
        listview_habitplan.setMenuCreator(creator);

        // listen for menu item clicks
        listview_habitplan
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final int position,
                                                   SwipeMenu menu, int index) {
                        // The creator adds just the one delete item, so index 0 is the only case
                        // handled.
                        switch (index) {
                            case 0:
                                // Deletes the plan on the server first and removes the row only on
                                // success. A plan with is_customized == 1 goes to the
                                // customized-plan endpoint, and any other value goes to the plain
                                // plan endpoint, with the plan id appended to the path.
                                CustomAsyncTask task = new CustomAsyncTask(getActivity(),
                                        new IAsyncTask() {
                                            @Override
                                            public ResponseResult doInbackground(
                                                    Activity activity) {
                                                HashMap<String, String> massMap = new HashMap<String, String>();
                                                LeUser user2 = LeXiaoXiaoBanApp
                                                        .getInstance().getUser_2();
                                                // Uses the live user from the application and falls
                                                // back to the stored copy when none is held.
                                                LeUser user = user2 == null ? Tools
                                                        .restoreLeUser() : user2;
                                                massMap.put("sno", user.sno);
                                                if (arrayListHabitPlan.get(position).is_customized == 1) {
                                                    return HttpUtils.startRequest(
                                                            HttpUtils.API_URL
                                                                    + "/api/2.0/operation/habit/habits_customized_plan/"
                                                                    + arrayListHabitPlan
                                                                    .get(position).id,
                                                            massMap, "DELETE");
                                                } else {
                                                    return HttpUtils.startRequest(
                                                            HttpUtils.API_URL
                                                                    + "/api/2.0/operation/habit/habits_plan/"
                                                                    + arrayListHabitPlan
                                                                    .get(position).id,
                                                            massMap, "DELETE");
                                                }
                                            }
                                            @Override
                                            public void onRecieveData(
                                                    Activity activity,
                                                    ResponseResult result) {
                                                if (result.isSuccess()) {
                                                    // The list may have been replaced or shortened by a
                                                    // reload while the DELETE was running, so the
                                                    // position is bounds-checked before removing.
                                                    if (arrayListHabitPlan != null
                                                            && position < arrayListHabitPlan
                                                            .size()) {
                                                        arrayListHabitPlan
                                                                .remove(position);
                                                        mHabitPlanAdapter
                                                                .notifyDataSetChanged();
                                                    }
                                                } else {
                                                    // A failure toast appears only when the server
                                                    // returned a non-empty message.
                                                    if (Tools.isNotNullStr(result.data)) {
                                                        Toast.makeText(getActivity(),
                                                                result.data,
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }
                                            }
                                        });
                                task.execute();

                                break;

                            default:
                                break;
                        }
                        return false;
                    }
                });
        // set SwipeListener
        listview_habitplan
                .setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                    @Override
                    public void onSwipeStart(int position) {
                        // swipe start
                    }

                    @Override
                    public void onSwipeEnd(int position) {
                        // swipe end
                    }

                    @Override
                    public void onClickSwipeOpen(int position) {
                    }
                });
        // Listener id 0 is passed with this fragment as the refresh callback. bringToFront keeps
        // the refresh view drawn above its sibling views.
        mRefreshableView = (RefreshableView) view.findViewById(R.id.refreshableview);
		// 设置监听器
        mRefreshableView.setRefreshEnabled(true);
        mRefreshableView.setRefreshListener(this, 0);
		mRefreshableView.bringToFront();
        loading = true;
        // Zero-padded "yyyy-MM-dd" is the format every loader and every date comparison in this
        // class expects.
        mCurDay = (new SimpleDateFormat("yyyy-MM-dd")).format(Calendar
                .getInstance().getTime());
        selectQueryDate = mCurDay;
        // The calendar is added through the child fragment manager into re_cotent, so it lives and
        // dies with this fragment; its date callbacks come back through onDateSelected and
        // changeDate.
        myCalenderFragment = new MyCalendarFragment(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        }, false);
        myCalenderFragment.setOnDateSelectListener(this);
        getChildFragmentManager().beginTransaction()
                .add(R.id.re_cotent, myCalenderFragment)
                .show(myCalenderFragment).commit();
        // Prefers the live user and baby from the application singleton and falls back to the
        // stored copies when they are missing.
        mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        mLeBaby = LeXiaoXiaoBanApp.getInstance().getBaby();
        if (mLeUser == null) {
            mLeUser = Tools.restoreLeUser();
        }
        if (mLeBaby == null) {
            mLeBaby = Tools.restoreLeBaby();

        }

        if (btn_beginclass != null) {
            // Gives the start button the shared darken-on-touch feedback.
            btn_beginclass.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
        }
    }
	
	/**
	 * Starts three independent requests: the pain point list, the day's task data, and the habit
	 * plan. The date used is the selected date, or today when none is set.
	 */
	private void initData() {
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		getPainpointList();
		String currentDate = new SimpleDateFormat("yyyy-MM-dd")
				.format(Calendar.getInstance().getTime());
		if (Tools.isNotEmpty(selectQueryDate)) {
			currentDate = selectQueryDate;
		}

		loadDataByMonth(currentDate);
		loadHabitsPlan(currentDate);//加载习惯计劃,异步请求

	}
	
	/**
	 * Restores the stored user signature when present, then connects this fragment to the device
	 * channel.
	 */
	private void initSoceket() {
		String usersigJsonData = LePreference.getInstance()
				.getString("usersig");
		if (Tools.isNotEmpty(usersigJsonData)) {
			mUserSigWrapper = JsonSerializer.getInstance().deserialize(
					usersigJsonData, ImUserSig.class);
		}
		if (handler == null) {
			handler = new Handler();
		}

		// When LeConfig.marker is 2, this fragment registers with the socket manager. Otherwise it
		// uses the IM helper, but only when that helper exists and is logged in; it then also
		// sends a machineinfo request with code "app".
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
		} else {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				try {
					JSONObject object = new JSONObject();
					object.put("code", "app");
					object.put("act", "machineinfo");
					mImHelper.send(object.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
                catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Undoes the registration made in initReceiver, and nulls the reference so the receiver is
		// not unregistered twice.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (mImHelper != null) {
			mImHelper.removeDataReceivedListener(this);
			mImHelper.removeDeviceStateListener(this);
		}
		// Preview playback is stopped and its player released before the view goes away.
		mIsPreviewing = false;
		releaseMp3Player();
		super.onDestroyView();
	}

	/**
	 * The socket or IM listeners are set up before the broadcast receiver is created.
	 */
	public void initReceiver() {
		initSoceket();
		// 广播接收
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Of the three registered actions, only "updatepersonalinfo" leads to work here: a
				// reload of the task data for the selected date. The other two actions arrive and
				// are ignored.
				if ("updatepersonalinfo".equals(intent.getAction())) {
					if (Tools.isNotEmpty(selectQueryDate)) {
						loadDataByMonth(selectQueryDate);
					}
				}
			}
		};
		// 创建IntentFilter
		IntentFilter filter = new IntentFilter();
		filter.addAction("updatepersonalinfo");
		filter.addAction("updatebabyheadimage");
		filter.addAction("bindNewDeviceSuccess");
		// 注册广播
		mContext.registerReceiver(mReceiver, filter);
	}

	/**
	 * Returns early once an empty view is attached, so repeated habit plan reloads add it only
	 * once.
	 */
	private void addEmptyView() {
		if (listview_habitplan.getEmptyView() != null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View emptyview = inflater.inflate(R.layout.tabindex_emptyview, null);
        LinearLayout root_view = (LinearLayout) emptyview.findViewById(R.id.root_view);
        Button btn_customhabit = (Button) emptyview.findViewById(R.id.btn_customhabit);
		btn_customhabit.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

		btn_customhabit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The pain point screen is started for a result; onActivityResult reloads the
				// habit plan when it returns the matching result code.
				intent.setClass(getActivity(), MyPainPointSelectActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, RequestResultCodeConstant.REQUESTCODE_TOHABIT);
			}
		});

        LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        root_view.setOrientation(LinearLayout.VERTICAL);
        root_view.setGravity(Gravity.CENTER);
        emptyview.setLayoutParams(params_linear);
		((ViewGroup) listview_habitplan.getParent()).addView(emptyview);
        listview_habitplan.setEmptyView(emptyview);

	}

	/**
	 * Fetches the full habit list for the user and keeps it in the static pain point fields.
	 */
	private void getPainpointList() {
		CustomAsyncTask habitListAsyncTask = new CustomAsyncTask(
				getActivity(), new IAsyncTask() {

					@Override
					public ResponseResult doInbackground(Activity activity) {
						HashMap<String, String> postMap = new HashMap<String, String>();
						LeUser user2 = LeXiaoXiaoBanApp.getInstance()
								.getUser_2();
						LeUser user = null;
						if (user2 == null) {
							user = Tools.restoreLeUser();
						} else {
							user = user2;
						}
						postMap.put("sno", user.sno);
						return HttpUtils.startRequest(HttpUtils.API_URL
								+ "/api/2.0/operation/habit/habits", postMap,
								"GET");
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onRecieveData(Activity activity,
                                              ResponseResult result) {
						// On failure both static lists keep their earlier contents. On success the
						// selected ids are rebuilt from scratch, so they match only the items
						// flagged selected in this response.
						if (result.isSuccess()) {
							mSelectedPainPointIds.clear();
							ArrayList<PainPointItem> list = (ArrayList<PainPointItem>) JsonSerializer
									.getInstance().deserialize(result.data,
											ArrayList.class,
											PainPointItem.class);
							// The existing list instance is cleared and refilled rather than
							// replaced, so any other holder of this reference sees the new items.
							if (mPainPointList == null) {
								mPainPointList = new ArrayList<PainPointItem>();
							} else {
								mPainPointList.clear();
							}
							for (PainPointItem item : list) {
								mPainPointList.add(item);
								if (item.selected) {
									mSelectedPainPointIds.add(item.id);
								}
							}

						}
					}
				});
		habitListAsyncTask.execute();
	}
	/**
	 * 异步加载 标签动画  数据 
	 * @param strDate 查询时间格式是yyyy-MM-dd
	 */
	private void loadDataByMonth(final String strDate) {
		/**
		 * 通过异步任务来加载网络数据
		 */
        CustomAsyncTask mMonthAsyncTask = new CustomAsyncTask(
                getActivity(), new IAsyncTask() {

                    @Override
                    public ResponseResult doInbackground(Activity activity) {
                        // Marks the data load as busy for onRefresh, and restores the user from
                        // storage if the field is still empty before reading its sno.
                        loading = true;
                        if (mLeUser == null) {
                            mLeUser = Tools.restoreLeUser();
                        }
                        HashMap<String, String> postMap = new HashMap<String, String>();
                        postMap.put("sno", mLeUser.sno);
                        postMap.put("date", strDate);
                        return HttpUtils.startRequest(HttpUtils.API_URL
                                + "/api/2.0/index/date", postMap, "GET");
                    }

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onRecieveData(Activity activity,
                                              ResponseResult result) {
                        // mMainPageResult and the task list are cleared first, so the placeholder
                        // check below never uses the previous date's data.
                        mMainPageResult = null;
                        // The adapter is notified right after the list is cleared, so stale rows
                        // disappear even when the request failed.
                        if (listLeActionItem != null) {
                            listLeActionItem.clear();
                        }
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.notifyDataSetChanged();
                        }
                        if (result.isSuccess()) {
                            // Task rows are rebuilt only when the response succeeded and carried
                            // non-empty data; otherwise the list stays empty.
                            if (Tools.isNotNullStr(result.data)) {
                                mMainPageResult = JsonSerializer
                                        .getInstance().deserialize(
                                                result.data,
                                                MainPageResult.class);
                                if (Tools.isNotEmpty(mMainPageResult)) {
                                    updateDayTask(strDate); // 修改每日任务
                                }
                            }
                        }
                        // Plain string comparison orders these dates correctly only because both
                        // sides are zero-padded "yyyy-MM-dd"; without padding, day 9 would sort
                        // after day 10.
                        String selectdate = strDate;
                        String now = new SimpleDateFormat("yyyy-MM-dd")
                                .format(Calendar.getInstance().getTime());
                        if (selectdate.compareTo(now) < 0) {
                            dateStatus = -1;
                        } else if (selectdate.compareTo(now) == 0) {
                            dateStatus = 0;
                        } else if (selectdate.compareTo(now) > 0) {
                            dateStatus = 1;
                        }

                        // Runs after dateStatus is set, whether or not the request succeeded, so
                        // the button and placeholder always reflect the chosen date.
                        updateBeginClassBtn();// 更新开课按钮
                        checkAnimAndTaskNumber(strDate);
                        loading = false;
                        // Ends the pull-to-refresh gesture and the host's loading dialog. The cast
                        // requires the host context to be a BaseActivity.
                        mRefreshableView.finishRefresh();
                        isPageChanged = false;
                        ((BaseActivity) mContext).dismissLoading();
                        if (firstLoad) {
                            firstLoad = false;
                        }
                    }

                });
				mMonthAsyncTask.execute();
	}
	
	/**
	 * 是否有标签动画和是否有每日推送 
	 * @param selectdate 查询时间格式是yyyy-MM-dd
	 */
	@SuppressLint("SimpleDateFormat")
	private void checkAnimAndTaskNumber(String selectdate) {
		// Reads mLeUser.machine, so the user must carry machine data by the time a load finishes.
		if (Tools.isNotEmpty(selectdate)) {
			String machine_create = mLeUser.machine.created_at;
			// Keeps only the text before the first space of created_at, that is, the date part of
			// a date-time value.
			String create_time = machine_create.split(" ")[0];
			// The condition reduces to "selected date is before the later of dob and create_time":
			// if the date is before dob the second part is true, otherwise the first part holds
			// exactly when it is before create_time. Such days show the passed-date placeholder.
			if ((selectdate.compareTo(mLeUser.machine.dob) >= 0 && selectdate
					.compareTo(create_time) < 0)
					|| selectdate.compareTo(mLeUser.machine.dob) < 0) {
				tv_task.setVisibility(View.GONE);
                layout_task.setVisibility(View.GONE);
                llayout_defaultempty.setVisibility(View.VISIBLE);
                img_defaultempty.setImageResource(R.drawable.date_passed);
			} else {
                String nowDate = new SimpleDateFormat("yyyy-MM-dd")
                        .format(Calendar.getInstance().getTime());
                // A future day shows the future placeholder only when the result has no audio
                // interaction plans; a future day that has plans shows the task list.
                if (selectdate.compareTo(nowDate) > 0
                        && (mMainPageResult == null
                        || mMainPageResult.audio_interaction == null || mMainPageResult.audio_interaction
                        .isEmpty())) {
                    tv_task.setVisibility(View.GONE);
                    layout_task.setVisibility(View.GONE);
                    llayout_defaultempty.setVisibility(View.VISIBLE);
                    img_defaultempty
                            .setImageResource(R.drawable.date_future);
                } else {
                    tv_task.setVisibility(View.VISIBLE);
                    layout_task.setVisibility(View.VISIBLE);
                    llayout_defaultempty.setVisibility(View.GONE);

                }
            }
		}else{
            tv_task.setVisibility(View.VISIBLE);
            layout_task.setVisibility(View.VISIBLE);
            llayout_defaultempty.setVisibility(View.GONE);
        }
		
	}
	
	/**
	 * 加载习惯计划
	 * @param dayStr 格式yyyy-MM-dd
	 */
	@SuppressLint("SimpleDateFormat")
	private void loadHabitsPlan(final String dayStr) {
		if (Tools.isNotEmpty(dayStr)) {
			selectQueryDate = dayStr;
			// Compares the day against today as zero-padded strings, so a negative value means a
			// past day, zero today, and positive a future day.
			allowEditTime = dayStr.compareTo(new SimpleDateFormat("yyyy-MM-dd")
					.format(Calendar.getInstance().getTime()));
		}

		// selectQueryDate and allowEditTime are updated before this guard. A call made while a
		// request is in flight still records the new date, which is loaded when that request ends.
		if (isLoading || Tools.isEmpty(dayStr))
			return;
		// Cleared again in doOnCompleted. The subscriber below supplies only an onNext action.
		isLoading = true;
		// The background step posts the selected date with the user's sno and returns the raw
		// result.
		Async.start(new Func0<ResponseResult>() {
			@Override
			public ResponseResult call() {
				LeUser user2 = LeXiaoXiaoBanApp.getInstance().getUser_2();
				LeUser user = user2 == null ? Tools.restoreLeUser() : user2;
				HashMap<String, String> postMap = new HashMap<String, String>();
				postMap.put("sno", user.sno);
				postMap.put("date", dayStr);
				ResponseResult result = HttpUtils.startRequest(
						HttpUtils.API_URL + "/api/2.0/operation/habit/habits_plan",
						postMap, "GET");
				return result;
			}
		}).filter(new Func1<ResponseResult, Boolean>() {

			@Override
			public Boolean call(ResponseResult t1) {
				// Null, empty or unsuccessful results are dropped here. The subscriber then
				// receives nothing, the two lists keep their previous contents, and doOnCompleted
				// redraws with that earlier data.
				return t1 != null && Tools.isNotEmpty(t1) ? t1.isSuccess()
						: false;
			}
		}).doOnCompleted(new Action0() {

			@Override
			public void call() {
				// If the fragment is detached, only the busy flag is cleared, and a date chosen
				// meanwhile is not reloaded.
				if (getActivity() == null) {
					isLoading = false;
					return;
				}

				// Ensures both lists exist before the adapters are built, for example on the first
				// load after a failed request.
				if (arrayListHabitPlan == null) {
					arrayListHabitPlan = new ArrayList<HabitPlan>();
				}
				if (arrayListTeacherClass == null) {
					arrayListTeacherClass = new ArrayList<HabitPlan>();
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The habit adapter is created once and handed each new list afterwards
						// through updateListData.
						if (mHabitPlanAdapter == null) {
							mHabitPlanAdapter = new HabitPlanAdapter(
									(BaseActivity) mContext,
									arrayListHabitPlan, listview_habitplan);
							mHabitPlanAdapter
									.setOnPreviewClickListener(new OnPreviewClickListener() {
										
										@Override
										public void onStopPreview() {
											mIsPreviewing = false;
											if (mLastTv != null) {
												stopAnimation(mLastTv);
											}
											releaseMp3Player();
										}
										
										@Override
										public void onPreviewClick(TextView tv, int id, String resPath) {
											// Tapping a new row stops the last row's animation and
											// starts playback for the new one. Tapping the same
											// row again flips the toggle: for example, a first tap
											// on row 5 plays, a second tap on row 5 stops, and a
											// third plays again.
											if (id != mSelectedId) {
												stopAnimation(mLastTv);
												startAnimation(tv);
												mIsPreviewing = true;
												previewMp3(resPath);
											} else {
												mIsPreviewing = !mIsPreviewing;
												if (mIsPreviewing) {
													startAnimation(tv);
													previewMp3(resPath);
												} else {
													stopAnimation(tv);
													releaseMp3Player();
												}
											}
											// Remembers the tapped view and id, so the next tap
											// can tell a new row from a repeat tap on the same
											// row.
											mLastTv = tv;
											mSelectedId = id;
										}
									});
						} else {
							mHabitPlanAdapter
									.updateListData(arrayListHabitPlan);
						}
						mHabitPlanAdapter.setOnSetAlarmListener(HomeFragment.this);
						listview_habitplan.setAdapter(mHabitPlanAdapter);
						// The teacher adapter is created on the first load, with an empty list
						// when there are no teacher classes. Later loads pass the new list through
						// setData.
						if (mTeacherClassApater == null) {
							if (arrayListTeacherClass != null
									&& !arrayListTeacherClass.isEmpty()) {
								mTeacherClassApater = new BabyHabitAdapter(
										(BaseActivity) mContext,
										arrayListTeacherClass);
								mTeacherClassApater
										.setConfirmClassListener(HomeFragment.this);
								mTeacherClassApater
										.setOnSetAlarmListener(HomeFragment.this);
							} else {
								mTeacherClassApater = new BabyHabitAdapter(
										(BaseActivity) mContext,
										new ArrayList<HabitPlan>());
								mTeacherClassApater
										.setConfirmClassListener(HomeFragment.this);
								mTeacherClassApater
										.setOnSetAlarmListener(HomeFragment.this);
							}
							teacherclass_views
									.setAdapter(mTeacherClassApater);
						} else {
							mTeacherClassApater
									.setData(arrayListTeacherClass);
							mTeacherClassApater.notifyDataSetChanged();
						}
						// The teacher class section is shown only when the current load found at
						// least one teacher class.
						if (arrayListTeacherClass != null
								&& !arrayListTeacherClass.isEmpty()) {
							rel_teacher.setVisibility(View.VISIBLE);
						} else {
							rel_teacher.setVisibility(View.GONE);
						}
						addEmptyView();

						String timenow = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(Calendar
								.getInstance().getTime());
						// The second element is the current clock time as "HH:mm:ss", used for
						// every plan whatever day is selected.
						String[] timesString = timenow.split(" ");

						// Plans earlier than now lose editing. The scan stops at the first plan at
						// or after now, which is also locked only if its time matches exactly. For
						// example, at 09:30:00 with plans at 08:00:00, 09:30:00 and 12:00:00, the
						// first two are locked, the list scrolls to the second, and the third
						// stays editable.
						for (int i = 0; arrayListHabitPlan != null && i < arrayListHabitPlan.size(); i++) {
							HabitPlan plan = arrayListHabitPlan.get(i);
							if (plan != null) {
								if (plan.time.compareTo(timesString[1]) >= 0) {
									if (plan.time.compareTo(timesString[1]) == 0) {
										plan.allowEditTime = false;
									}
									// Auto-scrolling is skipped while the device reports habit
									// music playing, so a device-driven selection is not
									// overridden.
									if (!isPlayingMusic) {
										listview_habitplan.setSelection(i);
									}
									break;
								} else {
									plan.allowEditTime = false;
								}
							}
						}
						listview_habitplan.setFocusable(false);
						// The habit section is made visible here when the list has rows.
						if (arrayListHabitPlan != null
								&& !arrayListHabitPlan.isEmpty()) {
							view_habit.setVisibility(View.VISIBLE);
							tv_habitlabel.setVisibility(View.VISIBLE);
							listview_habitplan.setVisibility(View.VISIBLE);
						}
						// Height is set from all rows because the list sits inside a scroll view.
						Tools.setListViewHeightBasedOnChildren(listview_habitplan);
						mHabitPlanAdapter.notifyDataSetChanged();
						if (firstLoad) {
							firstLoad = false;
						}
					}
				});
				// The flag is cleared before the follow-up call; otherwise the guard at the top of
				// loadHabitsPlan would return at once and skip the newer date.
				isLoading = false;
				if (!dayStr.equals(selectQueryDate)) {
					loadHabitsPlan(selectQueryDate);
				}
			}

		}).subscribe(new Action1<ResponseResult>() {
			@SuppressWarnings("unchecked")
			@Override
			public void call(ResponseResult result) {
				// Teacher classes are the plans with is_customized == 2. They are moved into their
				// own list and removed from the habit list, so each plan appears in only one of
				// the two. New lists are built here, off the UI thread, and handed to the fields
				// on the UI thread ahead of the redraw.
				final ArrayList<HabitPlan> teacherClass = new ArrayList<HabitPlan>();
				ArrayList<HabitPlan> habitPlan = null;
				if (Tools.isNotEmpty(result) && Tools.isNotEmpty(result.data)) {
					habitPlan = (ArrayList<HabitPlan>) JsonSerializer
							.getInstance().deserialize(result.data,
									ArrayList.class, HabitPlan.class);
					if (habitPlan != null) {
						for (HabitPlan plan : habitPlan) {
							if (plan.is_customized == 2) {
								teacherClass.add(plan);
							}
						}
						// The teacher plans were added as the same instances found in this list,
						// so removeAll finds and removes them.
						habitPlan.removeAll(teacherClass);
					}
				}
				final ArrayList<HabitPlan> newHabitPlan = habitPlan != null ? habitPlan
						: new ArrayList<HabitPlan>();
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						arrayListHabitPlan = newHabitPlan;
						arrayListTeacherClass = teacherClass;
					}
				});
			}
		});

	}
	/**
	 * 更改开课按钮状态 0:今天 1:未来 -1:过去
	 */
	private void updateBeginClassBtn() {
		// Past days keep the button enabled with its current background. Today enables it with the
		// normal background. Future days show the normal background but disable the button.
		switch (dateStatus) {
		case -1: // 过去
			btn_beginclass.setEnabled(true);
			// 过去的时间
			break;
		case 0: // 今天
			// 选择时间是今天
			btn_beginclass.setEnabled(true);
			btn_beginclass
					.setBackgroundResource(R.drawable.begin_class_normal);
			break;
		case 1: // 未来
			// 选择的时间大于今天
			btn_beginclass
					.setBackgroundResource(R.drawable.begin_class_normal);
			btn_beginclass.setEnabled(false);
			break;
		default:
			break;
		}
	}



	@Override
	public void onRefresh(RefreshableView view) {
        // Only the data load is checked here; loadHabitsPlan applies its own isLoading guard when
        // called below.
        if (loading) {
            mRefreshableView.finishRefresh();
        } else {
            firstLoad = true;
            loadDataByMonth(selectQueryDate);
			loadHabitsPlan(selectQueryDate);
		}
	}

	/**
	 * 更新每日推送任务
	 *
	 * @param date
	 *            yyyy-MM-dd 格式字符串
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateDayTask(String date) {
		// Stays 0 when no plan in the result matches the date.
		int interactionId = 0;
		if (listLeActionItem == null) {
			listLeActionItem = new ArrayList<LeAudioActionItem>();
		} else {
			listLeActionItem.clear();
		}
		if (Tools.isNotEmpty(mMainPageResult)) {
			if (mMainPageResult.audio_interaction != null) {
				if (!mMainPageResult.audio_interaction.isEmpty()) {
					// Takes the first plan whose date string contains the query date, so a plan
					// date that carries extra text after the day still matches; its actions become
					// the task rows.
					for (LeAudioActionPlan plan : mMainPageResult.audio_interaction) {
						if (plan != null && plan.date.contains(date)) {
							listLeActionItem.addAll(plan.actions);
							interactionId = plan.interaction_id;
							break;
						}
					}
				}
			}

		}

			// Callers reach this method only after checking that mMainPageResult is not empty.
			mCurrentGrowth_info = mMainPageResult.current_growth_info;
		if (listLeActionItem == null) {
			listLeActionItem = new ArrayList<LeAudioActionItem>();
		}
		boolean isAllowEdit = false;
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar
				.getInstance().getTime());
		// Future days are read-only. Past days are editable only while the app's growth period
		// equals the result's growth_info.growth_period. Today is always editable.
		if (date.compareTo(today) > 0) {
			isAllowEdit = false;
		} else if (date.compareTo(today) < 0) {
			if (LeXiaoXiaoBanApp.getInstance().getGrowth_period() == mMainPageResult.growth_info.growth_period) {
				isAllowEdit = true;
			}else{
				isAllowEdit = false;
			}
		} else if (date.compareTo(today) == 0) {
			isAllowEdit = true;
		}
		// A new adapter is built on each call, bound to the freshly filled task list and the
		// matched interaction id.
		mMyTaskAdapter = new MyTaskAdapter((BaseActivity) mContext,
				listLeActionItem, interactionId, isAllowEdit);
		// Uses the same shared preview fields as the habit adapter, so starting a preview in one
		// list stops the animation and player left running by the other.
		mMyTaskAdapter.setOnPreviewClickListener(new OnPreviewClickListener() {
			
			@Override
			public void onStopPreview() {
				mIsPreviewing = false;
				if (mLastTv != null) {
					stopAnimation(mLastTv);
				}
				releaseMp3Player();
			}
			
			@Override
			public void onPreviewClick(TextView tv, int id, String resPath) {
				if (id != mSelectedId) {
					stopAnimation(mLastTv);
					startAnimation(tv);
					mIsPreviewing = true;
					previewMp3(resPath);
				} else {
					mIsPreviewing = !mIsPreviewing;
					if (mIsPreviewing) {
						startAnimation(tv);
						previewMp3(resPath);
					} else {
						stopAnimation(tv);
						releaseMp3Player();
					}
				}
				mLastTv = tv;
				mSelectedId = id;
			}
		});
		mMyTaskAdapter.setOnCheckListener(this);
		task_views.setAdapter(mMyTaskAdapter);
		// The custom class button shows when there is no growth info or its score is 0, and hides
		// for any other score.
		if (mCurrentGrowth_info != null) {
			if (mCurrentGrowth_info.score == 0) { // score为０时再来一节
				btn_customclass.setVisibility(View.VISIBLE);
			} else {
				btn_customclass.setVisibility(View.GONE);
			}
		} else {
			btn_customclass.setVisibility(View.VISIBLE);
		}

		Tools.setListViewHeightBasedOnChildren(task_views);
		mMyTaskAdapter.notifyDataSetChanged();
	}
	
	 
	
	/**
	 * On natural completion, the toggle and the row icon are reset. The player itself stays
	 * allocated until the next release.
	 */
	private MediaPlayer.OnCompletionListener mediaPlayerListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			mIsPreviewing = false;
			if (mLastTv != null) {
				stopAnimation(mLastTv);
			}
		}
	};
	
	/**
	 * The completion listener is detached before release, and the reference is nulled so the next
	 * preview builds a new player. Calling this when no player exists does nothing.
	 */
	private void releaseMp3Player() {
		if (mp3Player != null) {
			mp3Player.stop();
			mp3Player.setOnCompletionListener(null);
			mp3Player.release();
			mp3Player = null;
		}
	}
	
	/**
	 * Playback starts from a fresh player on each call, because the release just before always
	 * leaves the field null.
	 */
	private void previewMp3(String resPath) {
		boolean flag = false;
		releaseMp3Player();
		if (mp3Player == null) {
			mp3Player = new MediaPlayer();
		}
		try {
			mp3Player.setDataSource(resPath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// A failure in setDataSource sets the flag, so prepare and start are skipped for that
			// path.
			flag = true;
		} catch (SecurityException e) {
			e.printStackTrace();
			flag = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
			flag = true;
		}
		if (!flag) {
			try {
				// prepare is synchronous, so start runs only once the source is ready. The
				// completion listener is attached just after playback begins.
				mp3Player.prepare();
				mp3Player.start();
				mp3Player.setOnCompletionListener(mediaPlayerListener);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void startAnimation(TextView tv) {
		if (tv != null) {
			// A new animation drawable is loaded on each call and placed as the right-hand
			// compound drawable, which is index 2 in left, top, right, bottom order.
			AnimationDrawable anim = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.preview_anim);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, anim, null);
			anim.start();
		}
	}
	
	private void stopAnimation(TextView tv) {
		if (tv != null) {
			Drawable[] drawable = tv.getCompoundDrawables();
			// Returns early unless the right-hand drawable is an animation, so calling this on an
			// idle or null view does nothing.
			if (!(drawable[2] instanceof AnimationDrawable)) {
				return;
			}
			AnimationDrawable animDrawable = (AnimationDrawable) drawable[2];
			if (animDrawable != null && animDrawable.isRunning()) {
				animDrawable.stop();
			}
			// Restores the static preview icon in place of the stopped animation.
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.drawable.preview_record_img), null);
		}
	}


	/**
	 * Marks the teacher class at that position as checked in memory and pushes the list back to
	 * its adapter; an out-of-range position is ignored.
	 */
	@Override
	public void OnConfirmClick(int position) {
		HabitPlan habit_plan = null;
		if (arrayListTeacherClass != null
				&& position < arrayListTeacherClass.size()) {
			habit_plan = arrayListTeacherClass.get(position);
			habit_plan.checked = 1;
			mTeacherClassApater.setData(arrayListTeacherClass);
		}
	}

	/**
	 * 切换日期时的回调
	 */
	@Override
	public void onDateSelected(final String selectdate) {

		// Both loaders start before selectQueryDate is assigned; loadHabitsPlan already records a
		// non-empty date itself.
		loadDataByMonth(selectdate);
		loadHabitsPlan(selectdate);
		selectQueryDate = selectdate;
		if (Tools.isNotEmpty(selectdate)) {
			// Characters 0–4 and 5–7 are the year and month only for a zero-padded "yyyy-MM-dd"
			// string.
			tvDate.setText(new StringBuilder().append(selectdate.subSequence(0, 4))
					.append("\u5e74").append(selectdate.substring(5, 7))
					.append("\u6708").toString());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of RESULTCODE_TOHABIT from the pain point screen reloads the habit plan, falling
		// back to today when no date is selected.
		if (requestCode == RequestResultCodeConstant.REQUESTCODE_TOHABIT && resultCode == RequestResultCodeConstant.RESULTCODE_TOHABIT) {
			String today = new SimpleDateFormat("yyyy-MM-dd")
					.format(Calendar.getInstance().getTime());
			// Only the habit plan is reloaded here; the task data and the pain point list are left
			// as they are.
			loadHabitsPlan(Tools.isNotEmpty(selectQueryDate) ? selectQueryDate : today);
		}
	}

	@Override
	public void onClick(View arg0) {
		// The intent is built for every click but is used only for tv_recustom.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		// The month buttons page the calendar fragment, which then reports the new page through
		// changeDate.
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
		case R.id.tv_recustom:
			intent.setClass(getActivity(), MyPainPointSelectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, RequestResultCodeConstant.REQUESTCODE_TOHABIT);
			break;

		default:
			break;
		}
	}

	/**
	 * 切换日期回调
	 */
	@Override
	public void changeDate(String date, String oldSelectTime) {

		// An empty date is ignored.
		if (Tools.isEmpty(date))
			return;
		String first = null;
		String last = null;
		String monthFirst = null;
		String monthLast = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date d = format.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// 设置日期起始为周日
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			// 第一天日期
			c.getTime();
			first = "" + format.format(c.getTime());
			Calendar cs = Calendar.getInstance();
			cs.setTime(d);
			cs.set(Calendar.DAY_OF_MONTH, 1);
			cs.getTime();
			monthFirst = "" + format.format(cs.getTime());
			
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d);
			c1.getTime();
			// Moves forward to Saturday: DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a
			// Wednesday (4) gets 7 − 4 = 3 days added.
			c1.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - c1.get(Calendar.DAY_OF_WEEK));
			last = "" + format.format(c1.getTime());

			Calendar cl = Calendar.getInstance();
			cl.setTime(d);
			// getActualMaximum gives that month's real length, such as 28, 29, 30 or 31.
			cl.set(Calendar.DAY_OF_MONTH, cl.getActualMaximum(Calendar.DAY_OF_MONTH));
			monthLast = "" + format.format(cl.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The title is rebuilt from the page date's year and month, assuming a zero-padded
		// "yyyy-MM-dd" string.
		String curYear = date.substring(0, 4);
		String curMonth = date.substring(5, 7);
		
		tvDate.setText(curYear + "\u5e74"
				+ curMonth + "\u6708");
		// Set just before the reload block at the end of this method, so that block runs on each
		// successful call.
		isPageChanged = true;
		
		this.mCustomDate = date;
		LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (user == null) {
			user = Tools.restoreLeUser();
		}
		if (Tools.isNotEmpty(user) && mCustomDate != null) {
			LeMachine machine = user.machine;// 包含 出生日期等信息
			// Dropping the last three characters ("-dd") leaves "yyyy-MM". If the machine's dob
			// contains that text, month view scrolling is disabled for the page; in all other
			// cases, including when there is no user, it is enabled.
			String yearMonth = mCustomDate.substring(0,
					(mCustomDate.length() - 3));
			if (machine != null && machine.dob.contains(yearMonth)) {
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
		
		if (isPageChanged) {
			if (!mCustomDate.contains(mCurDay)) {
				String firstPageDate = mCustomDate.substring(0, 7) + "-01";
			}
			String querySelectDate = mCustomDate;
			// In week mode, the calendar's selected day is kept when it lies between the week's
			// Sunday and Saturday; otherwise the week's first day is loaded. Month mode applies
			// the same rule with the month's first and last days.
			if (oldSelectTime.contains("week")) {
				if (myCalenderFragment.getSelectTime().compareTo(last) <= 0
						&& myCalenderFragment.getSelectTime().compareTo(first) >= 0) {
					first = myCalenderFragment.getSelectTime();
				}

				loadDataByMonth(first);
				loadHabitsPlan(first);
				selectQueryDate = first;
			} else {
				if (myCalenderFragment.getSelectTime().compareTo(monthLast) <= 0
						&& myCalenderFragment.getSelectTime().compareTo(monthFirst) >= 0) {
                    monthFirst = myCalenderFragment.getSelectTime();
                }
				loadDataByMonth(monthFirst);
				loadHabitsPlan(monthFirst);
				selectQueryDate = monthFirst;
			}
		}
	
	}

	/**
	 * These device callbacks are empty, so those events have no effect on this screen.
	 */
	@Override
	public void onCheckDeviceVersion(String version) {

	}

	@Override
	public void onUpgrade(int result) {

	}

	@Override
	public void onDataReceived(final String data) {
		if(getActivity() == null){
			return;
		}
		// All handling is posted to the UI thread because it touches the habit list and its
		// adapter.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				boolean isData = Tools.isNotEmpty(data);

				try {
					if (isData) {
						JSONObject object = new JSONObject(data.toString());
						// Messages are matched by substring in this order: an act containing
						// "habit", then a code containing "server", then a code containing
						// "device". A message that matches an earlier branch never reaches a later
						// one.
						if (Tools.isNotEmpty(object)
								&& !object.isNull("act")
								&& object.getString("act").contains("habit")) {
							String dataObj = object.getString("data");
							if (Tools.isNotEmpty(dataObj)) {
								isPlayingMusic = true;
								mHabitMusic = JsonSerializer.getInstance()
										.deserialize(dataObj, HabitMedia.class);
								if (mHabitMusic != null) {
									if (arrayListHabitPlan != null
											&& arrayListHabitPlan.size() > 0) {
										// Whatever the plan's is_customized value, the first plan
										// whose id equals the reported media id is locked for
										// editing and scrolled to.
										for (int i = 0; i < arrayListHabitPlan
												.size(); i++) {
											HabitPlan plan = arrayListHabitPlan
													.get(i);
											if (plan != null && plan.is_customized == 1) {
												if (plan != null
														&& plan.id == mHabitMusic.id) {
													plan.allowEditTime = false;
													listview_habitplan
															.setSelection(i);
													break;
												}
											} else {
												if (plan != null
														&& plan.id == mHabitMusic.id) {
													plan.allowEditTime = false;
													listview_habitplan
															.setSelection(i);
													break;
												}
											}
										}
									}
									if (Tools
											.isNotEmpty(mHabitMusic.PlayState)) {
										// A state containing "stop" clears the playing flag, which
										// lets loadHabitsPlan scroll the list again on its next
										// run.
										if (mHabitMusic.PlayState
												.contains("stop")) {
											isPlayingMusic = false;
										}
									}
									if (mHabitPlanAdapter != null) {
										mHabitPlanAdapter
												.updatePlayingInfo(mHabitMusic);
									}
								}
							}
						} else if (Tools.isNotEmpty(object)
								&& !object.isNull("code")
								&& object.getString("code").contains("server")) {
							String actDataAdmin = object.getString("act");
							if (Tools.isNotEmpty(actDataAdmin)) {
								// Login and logout set the global connection flag. A connection
								// switch drops this app's channel: when marker is 2 the socket
								// manager instance is released, otherwise the IM helper logs out.
								if (actDataAdmin.contains("Device_Login")) {
									// 设备在线
									LeConfig.isDeviceConnect = true;
								} else if (actDataAdmin
										.contains("Device_Logout")) {
									// 设备下线
									LeConfig.isDeviceConnect = false;
								} else if (actDataAdmin
										.contains("Device_APP_Connection_Switched")) {
									// 连接已切换,释放当前连接
									if (LeConfig.marker == 2) {
										SocketThreadManager.getInstance();
										SocketThreadManager.releaseInstance();
									} else {
										if (mImHelper != null) {
											mImHelper.logout();
										}
									}
								}
							}
						} else if (Tools.isNotEmpty(object)
								&& !object.isNull("code")
								&& object.getString("code").contains("device")) {
							// Device-coded messages only update the connection flag; a connection
							// switch reported by the device is ignored.
							String actDataDevice = object.getString("act");
							if (Tools.isNotEmpty(actDataDevice)) {
								if (actDataDevice.contains("Device_Login")) {// 设备在线
									LeConfig.isDeviceConnect = true;
								} else if (actDataDevice
										.contains("Device_Logout")) {// 设备下线
									LeConfig.isDeviceConnect = false;
								} else if (actDataDevice
										.contains("Device_APP_Connection_Switched")) {
								}
							}
						}
					}
				} catch (JSONException e) {
					// Only JSON errors are caught here; any other exception from the handling
					// above propagates.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPlayMedia(final PlayState playState, MediaType type, final JSONObject data) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// data is read without a null check, so the caller has to pass a JSON object. A
				// missing "type" is treated as "radio".
				mPlayState = playState;
				String mediaType;
				if (data.has("type")) {
					mediaType = data.optString("type");
				} else {
					mediaType = "radio";
				}
				// While playing, the image tagged with the reported VideoId shows the pause icon
				// and every other image shows the play icon.
				if (playState.equals(PlayState.Playing)) {
					if (data.has("VideoId")) {
						mVideoId = data.optInt("VideoId");
						if (!imgList.isEmpty()) {
							for (ImageView img : imgList) {
								if (((Integer) img.getTag()).intValue() == mVideoId) {
									img.setBackgroundResource(R.drawable.anim_pause);
								} else {
									img.setBackgroundResource(R.drawable.anim_play);
								}
							}
						}
					}
					// The task adapter receives the real video id and state only for the "game"
					// type; any other type resets it to -1 and None.
					if (Tools.isNotEmpty(mediaType) && mediaType.equalsIgnoreCase("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					} else if (mMyTaskAdapter != null) {
						mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
					}
				} else if (playState.equals(PlayState.Pause)) {
					if (data.has("VideoId")) {
						mVideoId = data.optInt("VideoId");
					}
					if (!imgList.isEmpty()) {
						for (ImageView img : imgList) {
							img.setBackgroundResource(R.drawable.anim_play);
						}
					}
					if (Tools.isNotEmpty(mediaType) && mediaType.equalsIgnoreCase("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					} else if (mMyTaskAdapter != null) {
						mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
					}
				} else {
					// For any other state, the video id is cleared and every image returns to the
					// play icon; the task adapter is updated only for the "game" type.
					mVideoId = -1;
					if (!imgList.isEmpty()) {
						for (ImageView img : imgList) {
							img.setBackgroundResource(R.drawable.anim_play);
						}
					}
					if (Tools.isNotEmpty(mediaType) && mediaType.equalsIgnoreCase("game")
							&& mMyTaskAdapter != null) {
						mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
					}
				}
			}
		});
	}

	@Override
	public void onPlayNextFailed() {
	}

	@Override
	public void onPlayPrevFailed() {
	}

	@Override
	public void onReceivedVoiceMessage(String voicefileurl) {

	}

	@Override
	public void onPowerChanged(int power) {

	}

	@Override
	public void onRemoteLogin() {
	}


	/**
	 * 设置闹钟完成后刷新习惯计划并通知设备
	 */
	@Override
	public void finishSetAlarm() {
		// Reloads the plan for the selected date, then tells the device through the socket
		// manager, whatever the marker value, with code 202, act "habit_update" and the user's id
		// as data; mLeUser must be set.
		loadHabitsPlan(selectQueryDate);
		JSONObject object = new JSONObject();
		try {
			object.put("code", 202);
			object.put("act", "habit_update");
			object.put("data", mLeUser.id);
			SocketThreadManager.getInstance().send(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finishSetAlarm2() {
		// Same reload and device notice as finishSetAlarm, for alarms set from the teacher class
		// adapter.
		loadHabitsPlan(selectQueryDate);
		JSONObject object = new JSONObject();
		try {
			object.put("code", 202);
			object.put("act", "habit_update");
			object.put("data", mLeUser.id);
			SocketThreadManager.getInstance().send(object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetWorkDisconn() {
	}

	@Override
	public void onConnectionChanged(boolean isConn) {
	}

    @Override
    public void onResume() {
        super.onResume();
		// When marker is 2, a "videostatu" query with code 202 goes out through the socket one
		// second after resuming. Otherwise, a machineinfo request is sent at once over the IM
		// helper if it is logged in.
		if (LeConfig.marker == 2) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject object = new JSONObject();
						object.put("code", 202);
						object.put("act", "videostatu");
						SocketThreadManager.getInstance().send(
								object.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e){
                        e.printStackTrace();
                    }
				}
			}, 1000);

		} else {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject object = new JSONObject();
					object.put("code", "app");
					object.put("act", "machineinfo");
					mImHelper.send(object.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e){
                    e.printStackTrace();
                }
			}
		}
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 5000);

	}

	@Override
	public void onScroll(int l, int t, int oldl, int oldt) {
        mRefreshableView
                .setBackgroundColor(getResources().getColor(R.color.white));
        if (t > 200) {
            mRefreshableView
                    .setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            mRefreshableView.setBackgroundColor(getResources().getColor(
                    R.color.white));
        }
    }

	@Override
	public void onCheckClick() {
	}

}
