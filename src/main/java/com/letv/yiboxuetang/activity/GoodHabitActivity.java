/*
 * Shows the current user's habit plan for today and keeps it in step with the paired device.
 * loadHabitsPlan fetches the plan over HTTP, fills arrayListHabitPlan and rebuilds the adapter on
 * the UI thread. A swipe menu deletes single plans with an HTTP DELETE. LeConfig.marker picks the
 * message channel: when it is 2, SocketThreadManager is used, otherwise ImHelper. onCreate
 * registers this activity as a listener on that channel and onDestroy removes it again. Incoming
 * messages move the selection to the playing habit or update LeConfig.isDeviceConnect, and
 * finishSetAlarm reloads the list and sends a habit_update.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.HabitPlanAdapter;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.HabitMedia;
import com.letv.yiboxuetang.model.HabitPlan;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CommonUtil;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenu;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuCreator;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuItem;
import com.letv.yiboxuetang.view.swipemenu.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * 好习惯速成
 */
@SuppressLint("InflateParams") public class GoodHabitActivity extends BaseActivity
	implements View.OnClickListener, HabitPlanAdapter.OnSetAlarmListener,
	OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {

	/**
	 * Set to true when a habit message with data arrives, and back to false when its playtime
	 * contains "已执行". While true, loadHabitsPlan leaves the selection on the playing row instead
	 * of jumping to the next upcoming plan.
	 */
	private boolean isPlayingMusic;
	/**
	 * Assigned only on the ImHelper path (when LeConfig.marker is not 2), so it stays null on the
	 * socket path; onDestroy and onIMLoginSuccess check for that.
	 */
	private ImHelper mImHelper;
	@InjectView(click = true, id = R.id.list_habitplan)
	private SwipeMenuListView listview_habitplan;
	@InjectView(id = R.id.view_habit) private View view_habit;
	/**
	 * Null until the first load finishes. Each load replaces it with a new list, and the swipe
	 * creator and delete handler index into it by list position.
	 */
	private ArrayList<HabitPlan> arrayListHabitPlan;
	private HabitPlanAdapter mHabitPlanAdapter;
	/**
	 * Last playing-habit payload from onDataReceived, passed to the adapter through
	 * updatePlayingInfo.
	 */
	private HabitMedia mHabitMusic;

	/**
	 * Called by the adapter after an alarm is set. It reloads the plan and tells the other side
	 * with act habit_update and the user id as data. The socket channel gets the integer code 202,
	 * while the IM channel gets the string code "app".
	 */
	@Override public void finishSetAlarm() {
		ImHelper helper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		loadHabitsPlan();
		LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
		if (LeConfig.marker == 2) {
			JSONObject json = new JSONObject();
			try {
				json.put("code", 202);
				json.put("act", "habit_update");
				json.put("data", user.id);
				SocketThreadManager.getInstance()
					.send(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("code", "app");
				json.put("act", "habit_update");
				json.put("data", user.id);
				helper.send(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override public void onCheckDeviceVersion(String data) {

	}

	@Override public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.list_habitplan:
			break;
		default:
			break;
		}
	}

	@Override public void onConnectionChanged(boolean connected) {

	}

	/**
	 * Returns early if an empty view is already attached, so repeated loads add it only once.
	 */
	private void addEmptyView() {
		if (listview_habitplan.getEmptyView() != null)
			return;
		View empty = LayoutInflater.from(this)
			.inflate(R.layout.tabindex_emptyview, null);
		LinearLayout root_view = empty.findViewById(R.id.root_view);
		Button btn_customhabit = empty.findViewById(R.id.btn_customhabit);
		btn_customhabit.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		// The empty-state button opens MyPainPointSelectActivity with SINGLE_TOP and no extra,
		// unlike the title-bar button in onCreate.
		btn_customhabit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent my_custom_habit = new Intent();
				my_custom_habit.setClass(GoodHabitActivity.this,
					MyPainPointSelectActivity.class);
				my_custom_habit.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(my_custom_habit);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		root_view.setOrientation(LinearLayout.VERTICAL);
		root_view.setGravity(Gravity.CENTER);
		empty.setLayoutParams(params);
		((ViewGroup) listview_habitplan.getParent()).addView(empty);
		listview_habitplan.setEmptyView(empty);
	}

	/**
	 * Does nothing unless an ImHelper exists and is logged in. Otherwise it registers this
	 * activity for data and device-state callbacks and asks for machineinfo.
	 */
	private void bindService() {
		mImHelper = LeXiaoXiaoBanApp.getInstance()
			.getImHelper();
		if (mImHelper == null || !mImHelper.isLogin()) {
			return;
		}
		mImHelper.setOnDataReceivedListener(this);
		mImHelper.setDeviceStateListener(this);
		try {
			JSONObject json = new JSONObject();
			json.put("code", "app");
			json.put("act", "machineinfo");
			mImHelper.send(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the GET off the UI thread with Async.start. The filter passes only successful results,
	 * and subscribe replaces the list. doOnCompleted runs after any onNext, so it sees the new
	 * list and builds the adapter on the UI thread.
	 */
	@SuppressLint("SimpleDateFormat") private void loadHabitsPlan() {
		// The date-only string is sent as the "date" parameter. It is computed once, on the
		// calling thread, when the load starts.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		final String strToday = dateFormat.format(
			Calendar.getInstance()
				.getTime());
		Async.<ResponseResult>start(new Func0<ResponseResult>() {
			@Override public ResponseResult call() {
				LeUser user = LeXiaoXiaoBanApp.getInstance()
					.getUser_2();
				// Falls back to the stored user when the app holds none in memory.
				if (user == null) user = Tools.restoreLeUser();
				HashMap<String, String> params = new HashMap<>();
				params.put("sno", user.sno);
				params.put("date", strToday);
				return HttpUtils.startRequest(
					HttpUtils.API_URL + "/api/2.0/operation/habit/habits_plan",
					params, "GET");
			}
		})
			.filter(new Func1<ResponseResult, Boolean>() {
				@Override public Boolean call(ResponseResult responseResult) {
					// A result passes only when it is non-null, non-empty and reports success.
					// Anything else is dropped, so subscribe is skipped and the list keeps its
					// previous value.
					return responseResult != null && Tools.isNotEmpty(
						responseResult) ? responseResult.isSuccess() : false;
				}
			})
			.doOnCompleted(new Action0() {
				@Override public void call() {
					// If every result was filtered out on the first load, this gives the adapter
					// an empty list instead of null.
					if (arrayListHabitPlan == null)
						arrayListHabitPlan = new ArrayList<>();
					runOnUiThread(new Runnable() {
						@Override public void run() {
							// A new adapter is created on every load, so the delete handler and
							// onDataReceived always use the latest one.
							mHabitPlanAdapter = new HabitPlanAdapter(
								GoodHabitActivity.this, arrayListHabitPlan,
								listview_habitplan);
							mHabitPlanAdapter.setOnSetAlarmListener(
								GoodHabitActivity.this);
							listview_habitplan.setAdapter(mHabitPlanAdapter);
							addEmptyView();
							SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
							String strTimeNow = dateFormat.format(
								Calendar.getInstance()
									.getTime());
							// strTimes[1] is the HH:mm:ss part of the current time. The plan times
							// are compared to it as strings, which orders them correctly only when
							// plan.time uses the same zero-padded HH:mm:ss layout.
							String[] strTimes = strTimeNow.split(" ");
							HabitPlan plan;
							if (arrayListHabitPlan != null) {
								// Plans earlier than now lose allowEditTime. The first plan at or
								// after now is selected (unless music is playing) and the loop
								// stops, so later plans are left as they are. For example, with
								// now 08:30:00 and plans 07:00:00, 08:30:00 and 09:00:00: the
								// first is locked, the second equals now, so it is locked and
								// selected, and the third stays editable.
								for (int i = 0;
									 i < arrayListHabitPlan.size(); i++) {
									plan = arrayListHabitPlan.get(i);
									if (plan != null) {
										if (plan.time.compareTo(strTimes[1]) >=
											0) {
											if (plan.time.compareTo(
												strTimes[1]) == 0) {
												plan.allowEditTime = false;
											}
											if (!isPlayingMusic) {
												listview_habitplan.setSelection(
													i);
											}
											break;
										} else {
											plan.allowEditTime = false;
										}
									}
								}
							}
							listview_habitplan.setFocusable(false);
							// An empty or missing list hides both the habit header and the list.
							if (arrayListHabitPlan != null &&
								!arrayListHabitPlan.isEmpty()) {
								view_habit.setVisibility(View.VISIBLE);
								listview_habitplan.setVisibility(View.VISIBLE);
							} else {
								view_habit.setVisibility(View.GONE);
								listview_habitplan.setVisibility(View.GONE);
							}
							// Notified after the loop so the adapter shows the allowEditTime
							// changes made above.
							mHabitPlanAdapter.notifyDataSetChanged();
						}
					});
				}
			})
			.subscribe(new Action1<ResponseResult>() {
				// Deserializes the data into HabitPlan items. A result with empty data becomes an
				// empty list rather than keeping the old one.
				@Override public void call(ResponseResult responseResult) {
					if (Tools.isNotEmpty(responseResult) &&
						Tools.isNotEmpty(responseResult.data)) {
						arrayListHabitPlan = (ArrayList<HabitPlan>)
							JsonSerializer.getInstance()
								.deserialize(responseResult.data,
									ArrayList.class, HabitPlan.class);
					} else {
						arrayListHabitPlan = new ArrayList<>();
					}
				}
			});
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodhabit);
		setTitle("好习惯速成");
		mTvUpright.setVisibility(View.VISIBLE);
		mTvUpright.setText("习惯定制");
		// The title-bar action opens MyPainPointSelectActivity with fromFillInfoPage=true and
		// CLEAR_TOP.
		mTvUpright.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent my_custom_habit = new Intent(GoodHabitActivity.this,
					MyPainPointSelectActivity.class);
				my_custom_habit.putExtra("fromFillInfoPage", true);
				my_custom_habit.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(my_custom_habit);
			}
		});
		listview_habitplan = findViewById(R.id.list_habitplan);
		listview_habitplan.setHiderMore(true);
		// On the socket channel, this activity registers as listener and sends a videostatu
		// request one second later on the base activity's handler.
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance()
				.setDataReceivedListener(this);
			SocketThreadManager.getInstance()
				.setDeviceStateListener(this);
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						JSONObject json = new JSONObject();
						json.put("code", 202);
						json.put("act", "videostatu");
						SocketThreadManager.getInstance()
							.send(json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
		} else {
			bindService();
			mImHelper = LeXiaoXiaoBanApp.getInstance()
				.getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				if (mImHelper != null && mImHelper.isLogin()) {
					try {
						JSONObject json = new JSONObject();
						json.put("code", "app");
						json.put("act", "machineinfo");
						mImHelper.send(json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Plans with is_customized == 2 get no menu items, so they cannot be swiped to delete.
		// Every other row gets a single grey delete item, 90 dp wide, with the delete icon.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override public void create(SwipeMenu menu, int position) {

				if (arrayListHabitPlan.get(position) != null &&
					arrayListHabitPlan.get(position).is_customized == 2) {
					return;
				}

				SwipeMenuItem deleteItem = new SwipeMenuItem(
					GoodHabitActivity.this);
				deleteItem.setBackground(
					new ColorDrawable(Color.rgb(0xF0, 0xF0, 0xF0)));
				deleteItem.setWidth(
					Tools.getPixelByDip(GoodHabitActivity.this, 90));
				deleteItem.setIcon(R.drawable.btn_del);

				menu.addMenuItem(deleteItem);
			}
		};
		listview_habitplan.setMenuCreator(creator);

		listview_habitplan.setOnMenuItemClickListener(
			new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu,
											   int index) {
					// Index 0 is the single delete item added by the creator above.
					switch (index) {
					case 0:
						// doInbackground sends the DELETE, and onRecieveData handles its result.
						// Plans with is_customized == 1 go to the habits_customized_plan path and
						// all others to habits_plan. Both use the plan id and the user's sno, and
						// mode=im is added when the IM channel is in use.
						new CustomAsyncTask(GoodHabitActivity.this,
							new IAsyncTask() {
								@Override
								public ResponseResult doInbackground(
									Activity activity) {
									HashMap<String, String> params =
										new HashMap<String, String>();
									LeUser user = LeXiaoXiaoBanApp
										.getInstance()
										.getUser_2();
									if (user == null)
										user = Tools.restoreLeUser();
									params.put("sno", user.sno);
									if (LeConfig.marker != 2) {
										params.put("mode", "im");
									}
									if (arrayListHabitPlan.get(position).is_customized ==
										1)
										return HttpUtils.startRequest(
											HttpUtils.API_URL +
												"/api/2.0/operation/habit/habits_customized_plan/" +
												arrayListHabitPlan.get(position).id,
											params, "DELETE");
									else
										return HttpUtils.startRequest(
											HttpUtils.API_URL +
												"/api/2.0/operation/habit/habits_plan/" +
												arrayListHabitPlan.get(position).id,
											params, "DELETE");
								}

								@Override
								public void onRecieveData(Activity activity,
														  ResponseResult data) {
									// The row is removed only after the server reports success.
									// The bounds check guards against a reload having replaced the
									// list with a shorter one: for example, with position 3 and a
									// current size of 2, nothing is removed.
									if (data.isSuccess()) {
										if (arrayListHabitPlan != null &&
											position <
												arrayListHabitPlan.size()) {
											arrayListHabitPlan.remove(position);
											mHabitPlanAdapter
												.notifyDataSetChanged();
										}
									}
								}
							})
							.execute();
						break;
					default:
						break;
					}
					return false;
				}
			});
		//监听滑动
		listview_habitplan.setOnSwipeListener(
			new SwipeMenuListView.OnSwipeListener() {
				@Override public void onSwipeStart(int position) { }

				@Override public void onSwipeEnd(int position) { }

				@Override public void onClickSwipeOpen(int position) { }
			});
		loadHabitsPlan();
	}

	/**
	 * The callback is posted to the UI thread because it touches views. Messages are handled three
	 * ways. An act containing "habit" updates the playing row. A code containing "server" or
	 * "device" with Device_Login or Device_Logout in act sets LeConfig.isDeviceConnect. Any other
	 * message is ignored, and so is Device_APP_Connection_Switched.
	 */
	@Override public void onDataReceived(final String data) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				boolean exists = Tools.isNotEmpty(data);
				JSONObject json;
				try {
					if (!exists) {
						return;
					}
					json = new JSONObject(data.toString());
					if (Tools.isNotEmpty(json) && !json.isNull("act") &&
						json.getString("act")
							.contains("habit")) {
						String data_ = json.getString("data");
						if (Tools.isNotEmpty(data_)) {
							// Marked as playing before parsing, so a later load does not move the
							// selection away from the row picked below.
							isPlayingMusic = true;
							mHabitMusic = JsonSerializer.getInstance()
								.deserialize(data_, HabitMedia.class);
							if (mHabitMusic != null) {
								if (arrayListHabitPlan != null &&
									arrayListHabitPlan.size() > 0) {
									HabitPlan attend;
									// The first plan whose id matches the playing media is locked
									// for editing and selected. Both branches match on id alone,
									// whatever is_customized is.
									for (int i = 0;
										 i < arrayListHabitPlan.size(); i++) {
										attend = arrayListHabitPlan.get(i);
										if (attend != null && attend.is_customized == 1) {
											if (attend != null &&
												attend.id == mHabitMusic.id) {
												attend.allowEditTime = false;
												listview_habitplan.setSelection(
													i);
												break;
											}
										} else {
											if (attend != null &&
												attend.id == mHabitMusic.id) {
												attend.allowEditTime = false;
												listview_habitplan.setSelection(
													i);
												break;
											}
										}
									}
								}
								// A playtime containing "已执行" ends the playing state, so the next
								// load moves the selection back to the upcoming plan.
								if (Tools.isNotEmpty(mHabitMusic.playtime) &&
									mHabitMusic.playtime.contains("已执行")) {
									isPlayingMusic = false;
								}
								// Before the first load builds an adapter, the playing info is not
								// forwarded, but it is kept in mHabitMusic.
								if (mHabitPlanAdapter != null)
									mHabitPlanAdapter.updatePlayingInfo(
										mHabitMusic);
							}
						}
					} else if (Tools.isNotEmpty(json) &&
						!json.isNull("code") &&
						json.getString("code")
							.contains("server")) {
						String act = json.getString("act");
						if (Tools.isNotEmpty(act)) {
							if (act.contains("Device_Login")) {
								LeConfig.isDeviceConnect = true;
							} else if (act.contains("Device_Logout")) {
								LeConfig.isDeviceConnect = false;
							} else if (act.contains(
								"Device_APP_Connection_Switched")) {
							}
						}
					} else if (Tools.isNotEmpty(json) && !json.isNull("code") &&
						json.getString("code")
							.contains("device")) {
						String act = json.getString("act");
						if (Tools.isNotEmpty(act)) {
							if (act.contains("Device_Login")) {
								LeConfig.isDeviceConnect = true;
							} else if (act.contains("Device_Logout")) {
								LeConfig.isDeviceConnect = false;
							} else if (act.contains(
								"Device_APP_Connection_Switched")) {
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Listeners are removed from the same channel LeConfig.marker selected in onCreate. On the IM
	 * path this needs the mImHelper that was stored there.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if (listview_habitplan != null)
			listview_habitplan.setOnItemClickListener(null);
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance()
				.removeDataReceivedListener(this);
			SocketThreadManager.getInstance()
				.removeDeviceStateListener(this);
		} else {
			if (mImHelper != null) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
	}

	@Override public void onIMLoginError(int errCode, String errMsg) {

	}

	/**
	 * Once logged in, this activity registers as listener and connects to the id of the app's
	 * current machine. It then sends a connect message with the user id 500 ms later on the
	 * handler.
	 */
	@Override public void onIMLoginSuccess() {
		if (mImHelper != null) {
			LeMachine machine_local = LeXiaoXiaoBanApp.getInstance()
				.getBaby();
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			mImHelper.connect(machine_local.id);
			handler.postDelayed(new Runnable() {
				public void run() {
					LeUser user = LeXiaoXiaoBanApp.getInstance()
						.getUser_2();
					JSONObject json = new JSONObject();
					try {
						json.put("code", "app");
						json.put("act", "connect");
						json.put("data", user.id);
						mImHelper.send(json.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 500);
		}
	}

	@Override public void onIMSendError(int errCode, String errMsg) {

	}

	@Override public void onIMSendSuccess() {

	}

	@Override public void onNetWorkDisconn() {

	}

	@Override public void onPlayMedia(PlayState playstate,
									  MediaType mediaType, JSONObject media) {
		runOnUiThread(new Runnable() {
			@Override public void run() {

			}
		});
	}

	@Override public void onPlayNextFailed() {

	}

	@Override public void onPlayPrevFailed() {

	}

	@Override public void onPowerChanged(int power) {

	}

	@Override public void onReceivedVoiceMessage(String message) {

	}

	@Override public void onRemoteLogin() {

	}

	@Override public void onUpgrade(int prg) {
	}
}
