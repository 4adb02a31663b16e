/*
 * Shows a two-page pager of habits, recommended on page 0 and custom on page 1, and lets the user
 * pick habits from both and submit them. On start it loads the recommended list, and that load
 * always chains into the custom load, so the custom page fills second. The ids chosen on each page
 * are kept in two separate lists, which the adapters share by reference. Edit mode, entered from
 * the upper-right popup, lets checked custom habits be deleted. Commit posts both id lists and
 * shows a non-cancelable tip dialog; whichever finishes second, the 3000 ms delayed check or the
 * server response, saves the chosen items and opens GoodHabitActivity.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.yiboxuetang.constant.RequestResultCodeConstant;
import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyPagerAdapter;
import com.letv.yiboxuetang.adapter.OnPainPointSelectListener;
import com.letv.yiboxuetang.adapter.PainPointAdapter;
import com.letv.yiboxuetang.adapter.PainPointCustomAdapter;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.PainPointItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.AndroidUtils;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RippleView;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.letv.yiboxuetang.widget.MyViewPager;
import com.letv.yiboxuetang.widget.PopWinShare;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MyPainPointSelectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	@InjectView(click = true, id = R.id.select_recom)
	private RelativeLayout select_recom;

	@InjectView(click = true, id = R.id.select_custom)
	private RelativeLayout select_custom;

	@InjectView(click = true, id = R.id.select)
	private Button select;

	@InjectView(click = true, id = R.id.delete)
	private Button delete;

	@InjectView(click = true, id = R.id.commit_btn)
	private Button mCommitBtn;

	@InjectView(id = R.id.tv_customHabit)
	private TextView tv_customHabit;

	@InjectView(id = R.id.tv_recomHabit)
	private TextView tv_recomHabit;

	@InjectView(id = R.id.beacon)
	private ImageView beacon;

	@InjectView(id = R.id.bealyt)
	private LinearLayout bealyt;

	@InjectView(id = R.id.vpager)
	private MyViewPager vpager;

	@InjectView(id = R.id.toplyt)
	private LinearLayout toplyt;

	@InjectView(id = R.id.bottomlyt)
	private LinearLayout bottomlyts;

	// Holds the two inflated pages in pager order: index 0 is the recommended page and index 1 is
	// the custom page.
	private List<View> views;
	private LayoutInflater mInflater;
	private View page1, page2;
	private int screenW;// 屏幕宽
	// Set to half the screen width in initialize; this is the distance the beacon slides between
	// tabs.
	private int offset = 0;// 动画图片偏移量
	// Updated in onPageSelected; decides whether the select, delete and upper-right actions apply
	// to the recommended page or the custom page.
	private int currIndex = 0;// 当前页卡编号
	private DisplayMetrics dm = null;
	private ViewGroup.LayoutParams params;

	private ListView listView1;
	private ListView listView2;
	private LinearLayout emptylayout1, emptylayout2;
	private RippleView reloadRippleView1;
	private RippleView reloadRippleView2;
	private ImageView img_defaultfail1;
	private ImageView img_defaultfail2;
	private Button btnReload1;
	private Button btnReload2;

	// Backs the recommended adapter. It is cleared and refilled in place, never replaced, so the
	// adapter built over it sees each reload.
	private ArrayList<PainPointItem> mStoryArrayList;
	// Custom habits in display order. listView2 item clicks index into it by position, and the
	// confirmed delete reads its isChecked flags.
	private ArrayList<PainPointItem> mRadioArrayList;

	// Rebuilt at hand-off time from both lists' selected items, then serialized into preferences.
	private ArrayList<PainPointItem> mPainPointListSelect;

	private PainPointAdapter mPainPointAdapter;

	// Ids chosen on the recommended page, seeded from item.selected on load. The same list object
	// is given to the adapter, so its toggles and this list stay in step.
	private ArrayList<Integer> mSelectedPainPointIds;

	// Ids chosen on the custom page, seeded from items whose enable equals 1.
	private ArrayList<Integer> mSelectedPainPointIds2;

	private PainPointCustomAdapter mCustomPainPointAdapter;

	private LeUser mLeUser;

	private Dialog notificationTipDlg;

	// hasFinish, tipCheckDone and commitSuccess coordinate the commit response with the delayed
	// check; all three are reset at the start of each commit.
	private boolean hasFinish;
	// Created lazily the first time the upper-right button opens it away from page 0, then reused.
	PopWinShare popWinShare;
	private boolean tipCheckDone;
	private boolean commitSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here. The selection lists must exist before any load fills them.
		// initialize inflates the pages whose views initListener attaches to. initHandler must run
		// before a commit posts its delayed check.
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.mypainpointselect);
		setTitle("习惯养成大纲");
		mSelectedPainPointIds = new ArrayList<Integer>();
		mSelectedPainPointIds2 = new ArrayList<Integer>();
		initUpRightBtn();
		initialize();
		initHandler();
		initListener();
		InitViewPager();
		loadRecomHabitData();
	}

	// The upper-right button opens the add-habit screen on page 0. On the other page it leaves
	// edit mode if the bottom bar is showing, and otherwise opens the popup.
	private void initUpRightBtn() {
		mBackImageButton.setImageResource(R.drawable.black_back);
		img_upright.setVisibility(View.VISIBLE);
		img_upright.setImageResource(R.drawable.add_habit_icon);
		AndroidUtils.setImageViewColor(img_upright, R.color.white_color);

		img_upright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currIndex == 0) {
					// Request code 100 makes onActivityResult reload the custom list when that
					// screen returns with a non-zero result.
					startActivityForResult(new Intent(MyPainPointSelectActivity.this, AddHabitClockActivity.class), 100);
					if (popWinShare != null) {
						popWinShare.dismiss();
					}
				} else {
					// A visible bottom bar means edit mode. Leaving it restores the commit button
					// and pager swiping, and clears every custom item's check so a later delete
					// starts with nothing checked.
					if (bottomlyts.isShown()) {
						bottomlyts.setVisibility(View.GONE);
						mCommitBtn.setVisibility(View.VISIBLE);
						vpager.setScanScroll(true);
						img_upright.setBackgroundResource(R.drawable.add_habit_icon);
						if (currIndex == 1) {
							if (mCustomPainPointAdapter != null) {
								mCustomPainPointAdapter.setEditor(false);
								if (mRadioArrayList != null) {
									for (PainPointItem item : mRadioArrayList) {
										item.isChecked = false;
									}
								}
								// Edits may have removed every custom item, so the empty-state
								// image is shown without a reload button when the adapter is
								// empty.
								if (mCustomPainPointAdapter.getCount() == 0) {
									emptylayout2.setVisibility(View.VISIBLE);
									btnReload2.setVisibility(View.GONE);
									img_defaultfail2.setBackgroundResource(R.drawable.empty_mylove);
								} else {
									emptylayout2.setVisibility(View.GONE);
								}
								mCustomPainPointAdapter.notifyDataSetChanged();
							}
						}
						toplyt.setVisibility(View.VISIBLE);
						bealyt.setVisibility(View.VISIBLE);
						getbtn_right().setBackgroundResource(R.drawable.edit_btn);
						mBackImageButton.setVisibility(View.VISIBLE);

					} else {
						// The popup dismisses itself when its content loses focus.
						// setFocusable(true) below lets it take focus in the first place.
						if (popWinShare == null) {
							OnClickLintener lintener = new OnClickLintener();
							popWinShare = new PopWinShare(MyPainPointSelectActivity.this,lintener,Tools.getPixelByDip(
									MyPainPointSelectActivity.this, 160),Tools.getPixelByDip(MyPainPointSelectActivity.this,160));
						
							popWinShare.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
									@Override
									public void onFocusChange(View v,boolean hasFocus) {
										if (!hasFocus) {
											popWinShare.dismiss();
										}
								}
							});
						}
						popWinShare.setFocusable(true);
						popWinShare.showAsDropDown(img_upright, 0, 0);
						
						popWinShare.update();
					}
				}
			}
		});
	}

	// Sizes the tab beacon from the screen width. With a 1080 px screen, the beacon is 180 px wide
	// and shifted 180 px right, and offset becomes 540.
	private void initialize() {
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		mStoryArrayList = new ArrayList<PainPointItem>();
		mRadioArrayList = new ArrayList<PainPointItem>();
		// 获取分辨率
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		params = beacon.getLayoutParams();
		params.width = screenW / 6;
		beacon.setLayoutParams(params);
		ViewHelper.setTranslationX(beacon, screenW / 6);
		views = new ArrayList<View>();
		mInflater = LayoutInflater.from(this);
		// Both page layouts use the same child ids, so each page's views are looked up from their
		// own inflated root.
		page1 = mInflater.inflate(R.layout.recomhabitlayout, null);

		emptylayout1 = (LinearLayout) page1.findViewById(R.id.emptylayout);
		reloadRippleView1 = (RippleView) page1.findViewById(R.id.reloadRippleView);
		img_defaultfail1 = (ImageView) page1.findViewById(R.id.img_defaultfail);
		btnReload1 = (Button) page1.findViewById(R.id.reload);

		listView1 = (ListView) page1.findViewById(R.id.content_views);

		page2 = mInflater.inflate(R.layout.customhabitlayout, null);
		emptylayout2 = (LinearLayout) page2.findViewById(R.id.emptylayout);
		reloadRippleView2 = (RippleView) page2.findViewById(R.id.reloadRippleView);
		listView2 = (ListView) page2.findViewById(R.id.content_views);
		img_defaultfail2 = (ImageView) page2.findViewById(R.id.img_defaultfail);
		btnReload2 = (Button) page2.findViewById(R.id.reload);

		views.add(page1);
		views.add(page2);
		offset = screenW / 2;
	}

	// Joins ids with commas: [3, 7, 12] gives "3,7,12". An empty list gives "0" and a null list
	// gives an empty string.
	private String convertList2String(ArrayList<Integer> list) {
		String result = "";
		if (list != null) {
			if (list.size() == 0) {
				result = "0";
			} else {
				int size = list.size();
				for (int k = 0; k < size; k++) {
					result += String.valueOf(list.get(k));
					if (k != size - 1) {
						result += ",";
					}
				}
			}
		}
		return result;
	}

	private void InitViewPager() {
		vpager.setAdapter(new MyPagerAdapter(views));
		vpager.setCurrentItem(0);
	}

	// The handler does nothing on its own; it only serves as the target for the runnable that
	// showNotificationTipDialog posts.
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};
	}

	private void initListener() {
		vpager.setOnPageChangeListener(this);
		// Reloading the recommended page also reloads the custom page, because loadRecomHabitData
		// always chains into loadCustomHabitData.
		reloadRippleView1.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				loadRecomHabitData();
			}
		});
		reloadRippleView2.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				loadCustomHabitData();
			}
		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the add-habit screen in edit mode for the tapped custom item, using
				// request code 100 so a saved edit reloads the custom list.
				Intent intent = new Intent();
				intent.setClass(MyPainPointSelectActivity.this, AddHabitClockActivity.class);
				intent.putExtra("isedit", true);
				intent.putExtra("custompainpoint", (Serializable) mRadioArrayList.get(position));
				startActivityForResult(intent, 100);
			}
		});
	}

	// Sends a GET for recommended habits. The sno comes from mGlobalLeUser, then the app's user,
	// then a restored user. Failure and empty data are treated alike: the list is cleared and the
	// failure view is shown. The custom load runs after either outcome.
	private void loadRecomHabitData() {
		CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity context) {
				String url = HttpUtils.API_URL + "/api/2.0/operation/habit/habits";
				HashMap<String, String> params_2 = new HashMap<>();
				if (mGlobalLeUser != null) {
					params_2.put("sno", mGlobalLeUser.sno);
				} else {
					LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
					if (user == null) {
						user = Tools.restoreLeUser();
					}
					params_2.put("sno", user.sno);
				}
				return HttpUtils.startRequest(url, params_2, "GET");
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult result) {
				if (!result.isSuccess() || !Tools.isNotNullStr(result.data)) {
					mStoryArrayList.clear();
					fillRecomHabitList(true);
				} else {
					// The id list is cleared before refilling so that repeated loads do not stack
					// duplicate ids.
					mSelectedPainPointIds.clear();
					if (mStoryArrayList != null) {
						mStoryArrayList.clear();
					}
					ArrayList<PainPointItem> painlist = (ArrayList<PainPointItem>) JsonSerializer.getInstance()
							.deserialize(result.data, ArrayList.class, PainPointItem.class);
					for (PainPointItem item : painlist) {
						mStoryArrayList.add(item);
						if (item.selected) {
							mSelectedPainPointIds.add(item.id);
						}
					}
					// The label counts both pages. Until the chained custom load finishes, the
					// custom part still reflects its previous state.
					mCommitBtn.setText("提交好习惯培养计划 (已选 " + (mSelectedPainPointIds.size() + mSelectedPainPointIds2.size()) + "个)");
					fillRecomHabitList(false);
					
				}
				loadCustomHabitData();
			}
		});
		task.execute();
	}

	// Same request pattern as the recommended load, but against the customized endpoint. Here an
	// item counts as selected when enable equals 1. It runs after the recommended load, after a
	// reload ripple, and after an add or edit screen returns.
	private void loadCustomHabitData() {
		CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity context) {
				String url = HttpUtils.API_URL + "/api/2.0/operation/habit/habits_customized";
				HashMap<String, String> params_2 = new HashMap<>();
				if (mGlobalLeUser != null) {
					params_2.put("sno", mGlobalLeUser.sno);
				} else {
					LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
					if (user == null) {
						user = Tools.restoreLeUser();
					}
					params_2.put("sno", user.sno);
				}
				return HttpUtils.startRequest(url, params_2, "GET");
			}

			@Override
			public void onRecieveData(Activity context, ResponseResult result) {
				if (!result.isSuccess() || !Tools.isNotNullStr(result.data)) {
					mRadioArrayList.clear();
					fillCustomHabitList(true);
				} else {
					mSelectedPainPointIds2.clear();
					if (mRadioArrayList != null) {
						mRadioArrayList.clear();
					}
					ArrayList<PainPointItem> painlist = (ArrayList<PainPointItem>) JsonSerializer.getInstance()
							.deserialize(result.data, ArrayList.class, PainPointItem.class);
					for (PainPointItem item : painlist) {
						mRadioArrayList.add(item);
						if (item.enable == 1) {
							mSelectedPainPointIds2.add(item.id);
						}
					}
					mCommitBtn.setText("提交好习惯培养计划 (已选 " + (mSelectedPainPointIds.size() + mSelectedPainPointIds2.size()) + "个)");
					fillCustomHabitList(false);
				}

			}
		});
		task.execute();
	}

	// The adapter is created once over mStoryArrayList and only notified after that. A failure
	// shows the reload button with the failure image; a successful but empty result shows the
	// empty image without the reload button.
	private void fillRecomHabitList(boolean showLoadFail) {
		if (mPainPointAdapter == null) {
			mPainPointAdapter = new PainPointAdapter(this, mStoryArrayList);
			listView1.setAdapter(mPainPointAdapter);

		} else {
			mPainPointAdapter.notifyDataSetChanged();
		}
		if (showLoadFail) {
			emptylayout1.setVisibility(View.VISIBLE);
			btnReload1.setVisibility(View.VISIBLE);
			img_defaultfail1.setBackgroundResource(R.drawable.defailt_fail);
		} else {
			if (mPainPointAdapter.getCount() == 0) {
				emptylayout1.setVisibility(View.VISIBLE);
				btnReload1.setVisibility(View.GONE);
				img_defaultfail1.setBackgroundResource(R.drawable.empty_mylove);
			} else {
				emptylayout1.setVisibility(View.GONE);
			}
		}

		mPainPointAdapter.setSelectedList(mSelectedPainPointIds);

		// The listener is reattached on every fill. Ids are never duplicated. Removal goes through
		// indexOf, because remove(painId) with an int would remove by position instead of by
		// value.
		mPainPointAdapter.setPainPointSelectListener(new OnPainPointSelectListener() {
			@Override
			public void onPainPointSelect(int painId, boolean isSelect) {
				if (isSelect) {
					if (!mSelectedPainPointIds.contains(painId)) {
						mSelectedPainPointIds.add(painId);
					}
					mCommitBtn.setText("提交好习惯培养计划 (已选 " + (mSelectedPainPointIds.size() + mSelectedPainPointIds2.size()) + "个)");
				} else {
					if (mSelectedPainPointIds.contains(painId)) {
						int index = mSelectedPainPointIds.indexOf(painId);
						mSelectedPainPointIds.remove(index);
						mCommitBtn.setText("提交好习惯培养计划 (已选 " + (mSelectedPainPointIds.size() + mSelectedPainPointIds2.size()) + "个)");
					}
				}

			}
		});

		// Lets widgets inside the rows take focus and clicks while the list itself stays neither
		// focusable nor clickable.
		listView1.setItemsCanFocus(true);
		listView1.setFocusable(false);
		listView1.setFocusableInTouchMode(false);
		listView1.setClickable(false);
		mPainPointAdapter.notifyDataSetChanged();
	}

	// When first built over an empty list, the adapter gets its own new list. Later fills hand it
	// mRadioArrayList through setData, so reloads still reach it.
	private void fillCustomHabitList(boolean showLoadFail) {
		if (mCustomPainPointAdapter == null) {
			if (mRadioArrayList == null || mRadioArrayList.isEmpty()) {
				mCustomPainPointAdapter = new PainPointCustomAdapter(this, new ArrayList<PainPointItem>());
			} else {
				mCustomPainPointAdapter = new PainPointCustomAdapter(this, mRadioArrayList);
			}
			listView2.setAdapter(mCustomPainPointAdapter);
		} else {
			if (mRadioArrayList != null) {
				mCustomPainPointAdapter.setData(mRadioArrayList);
			}
			mCustomPainPointAdapter.notifyDataSetChanged();
		}

		if (showLoadFail) {
			emptylayout2.setVisibility(View.VISIBLE);
			btnReload2.setVisibility(View.VISIBLE);
			img_defaultfail2.setBackgroundResource(R.drawable.defailt_fail);
		} else {
			if (mCustomPainPointAdapter.getCount() == 0) {
				emptylayout2.setVisibility(View.VISIBLE);
				btnReload2.setVisibility(View.GONE);
				img_defaultfail2.setBackgroundResource(R.drawable.empty_mylove);
			} else {
				emptylayout2.setVisibility(View.GONE);
			}
		}

		// The same shared-list and toggle rules as the recommended page apply, with edits going to
		// the custom id list.
		mCustomPainPointAdapter.setSelectedList(mSelectedPainPointIds2);

		mCustomPainPointAdapter.setPainPointSelectListener(new OnPainPointSelectListener() {
			@Override
			public void onPainPointSelect(int painId, boolean isSelect) {
				if (isSelect) {
					if (!mSelectedPainPointIds2.contains(painId)) {
						mSelectedPainPointIds2.add(painId);
					}
					mCommitBtn.setText("提交好习惯培养计划 (已选 " + (mSelectedPainPointIds.size() + mSelectedPainPointIds2.size()) + "个)");
				} else {
					if (mSelectedPainPointIds2.contains(painId)) {
						int index = mSelectedPainPointIds2.indexOf(painId);
						mSelectedPainPointIds2.remove(index);
						mCommitBtn.setText("提交好习惯培养计划 (已选 " + (mSelectedPainPointIds.size() + mSelectedPainPointIds2.size()) + "个)");
					}
				}

			}
		});

		listView2.setItemsCanFocus(true);
		listView2.setFocusable(false);
		listView2.setFocusableInTouchMode(false);
		listView2.setClickable(false);
		mCustomPainPointAdapter.notifyDataSetChanged();
	}

	private void deleteStory() {

	}

	// Counts the checked custom items. With none checked it only shows a toast. Otherwise it asks
	// for confirmation before deleting.
	private void deleteRadio() {
		boolean hasSelectedItem = false;
		if (mRadioArrayList != null) {
			int count = 0;
			for (PainPointItem recordPlaylistItem : mRadioArrayList) {
				if (recordPlaylistItem != null) {
					if (recordPlaylistItem.isChecked) {
						count++;
					}
				}
			}
			if (count > 0) {
				hasSelectedItem = true;
			} else {
				hasSelectedItem = false;
			}
		}
		if (hasSelectedItem) {
			CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(MyPainPointSelectActivity.this);
			builder.setMessage("确定删除吗？").setTitle("删除提示").setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mRadioArrayList != null && !mRadioArrayList.isEmpty()) {
						final List<PainPointItem> selectedRecordings = new ArrayList<PainPointItem>();
	
						String recordingIds = "";
						for (PainPointItem recordingItem : mRadioArrayList) {
							if (recordingItem.isChecked) {
								selectedRecordings.add(recordingItem);
								// Each checked id is followed by a comma, and the trailing comma
								// is then cut off: ids 4 and 9 become "4,9".
								recordingIds += recordingItem.id;
								recordingIds += ",";
							}
						}
						if (Tools.isNotEmpty(recordingIds)) {
							recordingIds = recordingIds.substring(0, recordingIds.length() - 1);
						}
	
						if (selectedRecordings != null && selectedRecordings.size() > 0) {
							showloading("");
							final String finalStoryIds = recordingIds;
							CustomAsyncTask deleteRecordingTask = new CustomAsyncTask(MyPainPointSelectActivity.this, new IAsyncTask() {
								@Override
								public ResponseResult doInbackground(Activity context) {
									if (mLeUser == null) {
										mLeUser = Tools.restoreLeUser();
									}
									HashMap<String, String> params = new HashMap<String, String>();
									params.put("sno", mLeUser.sno);
									// The mode parameter is added unless LeConfig.marker equals 2;
									// the commit request uses the same rule.
									if (LeConfig.marker != 2) {
										params.put("mode", "im");
									}
									// The ids go in the URL path, and the request uses DELETE
									// against HOST_API rather than the API_URL used by the loads.
									String url = HttpUtils.HOST_API + "/api/2.0/operation/habit/habits_customized/" + finalStoryIds;
									return HttpUtils.startRequest(url, params, "DELETE");
								}
	
								@Override
								public void onRecieveData(Activity context, ResponseResult result) {
	
									if (result.isSuccess()) {
										for (PainPointItem radioItem : selectedRecordings) {
											// Only on success are the deleted items dropped from
											// the adapter and their ids from the selection.
											// Integer.valueOf makes remove match by value rather
											// than by index.
											mCustomPainPointAdapter.remove(radioItem);
											mSelectedPainPointIds2.remove(Integer.valueOf(radioItem.id));
										}
										mCommitBtn.setText("提交好习惯培养计划 (已选 " + (mSelectedPainPointIds.size() + mSelectedPainPointIds2.size()) + "个)");
									}
									// Selection state is cleared whether or not the delete
									// succeeded, and any server message in data is shown as a
									// toast.
									mCustomPainPointAdapter.removeSelection();
									if (Tools.isNotNullStr(result.data)) {
										Toast.makeText(MyPainPointSelectActivity.this, result.data, Toast.LENGTH_SHORT).show();
									}
									dismissLoading();
								}
							});
							deleteRecordingTask.execute();
						}
						dialog.dismiss();
					}
				}
			}).create().show();
		} else {
			toastShow("未选中任何条目!");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result code of 0 (RESULT_CANCELED) skips the reload. For request 100, only the custom
		// list is fetched again.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case 100:
			loadCustomHabitData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_recom:
			vpager.setCurrentItem(0);
			break;
		case R.id.select_custom:
			vpager.setCurrentItem(1);
			break;
		case R.id.select:
			// The button's own label decides the mode. The adapter changes only on page 1, but the
			// label flips on either page.
			if (select.getText().toString().equals("全选")) {
				if (currIndex == 1) {
					if (mCustomPainPointAdapter != null) {
						mCustomPainPointAdapter.setSelectMode(SelectionMode.SELECT_ALL);
						mCustomPainPointAdapter.notifyDataSetChanged();
					}
				}
				select.setText("取消全选");
			} else if (select.getText().toString().equals("取消全选")) {
				if (currIndex == 1) {
					if (mCustomPainPointAdapter != null) {
						mCustomPainPointAdapter.setSelectMode(SelectionMode.DESELECT_ALL);
						mCustomPainPointAdapter.notifyDataSetChanged();
					}
				}
				select.setText("全选");
			}
			break;
		case R.id.delete:
			if (currIndex == 0) {
				deleteStory();
			} else {
				deleteRadio();
			}
			break;
		case R.id.commit_btn:
			// The dialog is shown and the flags are reset before the task starts, so flags left
			// over from an earlier commit cannot trigger a hand-off.
			showNotificationTipDialog();
			hasFinish = false;
			tipCheckDone = false;
			commitSuccess = false;
			CustomAsyncTask task = new CustomAsyncTask(MyPainPointSelectActivity.this, new IAsyncTask() {
				@Override
				public ResponseResult doInbackground(Activity context) {
					HashMap<String, String> params = new HashMap<String, String>();
					String url = HttpUtils.API_URL + "/api/2.0/operation/habit/habits";
					
					String habitIds = convertList2String(mSelectedPainPointIds);
					String habitIds2 = convertList2String(mSelectedPainPointIds2);
					
					if (mGlobalLeUser != null) {
						params.put("sno", mGlobalLeUser.sno);
					} else {
						LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
						if (user == null) {
							user = Tools.restoreLeUser();
						}
						params.put("sno", user.sno);
					}
					// Recommended ids go in habit_ids and custom ids in habit_customized_ids. Each
					// is added only when its joined string passes Tools.isNotEmpty.
					if (Tools.isNotEmpty(habitIds)) {
						params.put("habit_ids", habitIds);
					}
					if (LeConfig.marker != 2) {
						params.put("mode", "im");
					}
					if (Tools.isNotEmpty(habitIds2)) {
						params.put("habit_customized_ids", habitIds2);
					}
					return HttpUtils.startRequest(url, params, "POST");
				}

				@Override
				public void onRecieveData(Activity context, ResponseResult result) {
					hasFinish = true;
					commitSuccess = result.isSuccess();
					
					// The response finishes the activity itself only when the 3000 ms check posted
					// by showNotificationTipDialog has already run and found no response. An earlier
					// response only sets hasFinish and leaves the hand-off to that delayed check.
					if (tipCheckDone) {
						if (notificationTipDlg != null) {
							notificationTipDlg.dismiss();
							notificationTipDlg = null;
						}
						if (result.isSuccess()) {
							// Marks chosen recommended items with selected and chosen custom items
							// with enable = 1, then stores them as JSON under "selectedpainpoint"
							// before opening GoodHabitActivity on top of a cleared stack.
							mPainPointListSelect = new ArrayList<PainPointItem>();
							for (PainPointItem item : mStoryArrayList) {
								if (mSelectedPainPointIds.contains(item.id)) {
									item.selected = true;
									mPainPointListSelect.add(item);
								}
							}
							for (PainPointItem item : mRadioArrayList) {
								if (mSelectedPainPointIds2.contains(item.id)) {
									item.enable=1;
									mPainPointListSelect.add(item);
								}
							}
							String data = JsonSerializer.getInstance().serialize(mPainPointListSelect);
							LePreference.getInstance().save("selectedpainpoint", data);
							Intent intent = new Intent(context, GoodHabitActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							toastShow("提交失败，请重试");
						}
					}
				}
			});
			task.execute();
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(offset, 0, 0, 0);
			}
			// The selected tab's title gets the first colour and the other tab's title the second.
			tv_recomHabit.setTextColor(0xff2bacfc);
			tv_customHabit.setTextColor(0xff626262);
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset, 0, 0);
			}
			tv_recomHabit.setTextColor(0xff626262);
			tv_customHabit.setTextColor(0xff2bacfc);
			break;
		}
		currIndex = position;
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(200);
			beacon.startAnimation(animation);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// Shows a non-cancelable tip dialog, adding the child's age line when kidAge is set, then
	// posts the 3000 ms check on the handler.
	public void showNotificationTipDialog() {
		View v = getLayoutInflater().inflate(R.layout.painpoint_dlg, null);
		TextView tvBabyAge = (TextView) v.findViewById(R.id.tv_babyage);
		if (tvBabyAge != null) {
			if (Tools.isNotEmpty(LeXiaoXiaoBanApp.getInstance().kidAge)) {
				tvBabyAge.setText("您的宝贝的年龄是" + LeXiaoXiaoBanApp.getInstance().kidAge + ",");
			}
		}
		notificationTipDlg = new Dialog(this, R.style.custom_dialog);
		notificationTipDlg.setContentView(v);
		notificationTipDlg.setCancelable(false);
		notificationTipDlg.show();

		// This pairs with the tipCheckDone test in the commit response. If the request has already
		// returned by 3000 ms, this runnable does the hand-off; otherwise it only sets tipCheckDone
		// and the late response finishes the activity instead.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (hasFinish) {
					if (notificationTipDlg != null) {
						notificationTipDlg.dismiss();
						notificationTipDlg = null;
					}
					// A failed commit dismisses the dialog and shows a toast, leaving the user on
					// this screen to retry.
					if (!commitSuccess) {
						toastShow("提交失败，请重试");
						return;
					}
					mPainPointListSelect = new ArrayList<PainPointItem>();
					for (PainPointItem item : mStoryArrayList) {
						if (mSelectedPainPointIds.contains(item.id)) {
							item.selected = true;
							mPainPointListSelect.add(item);
						}
					}
					for (PainPointItem item : mRadioArrayList) {
						if (mSelectedPainPointIds2.contains(item.id)) {
							item.enable=1;
							mPainPointListSelect.add(item);
						}
					}
					String data = JsonSerializer.getInstance().serialize(mPainPointListSelect);
					LePreference.getInstance().save("selectedpainpoint", data);
					Intent intent = new Intent(MyPainPointSelectActivity.this, GoodHabitActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					// On this path the result code RESULTCODE_TOHABIT is set before finishing.
					setResult(RequestResultCodeConstant.RESULTCODE_TOHABIT);
					finish();
				} else {
					tipCheckDone = true;
				}
			}
		}, 3000);
	}

	// Handles the popup's two rows. Add opens the add-habit screen; edit toggles edit mode for the
	// current page.
	class OnClickLintener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_addhabit:
				startActivityForResult(new Intent(MyPainPointSelectActivity.this, AddHabitClockActivity.class), 100);
				if (popWinShare != null) {
					popWinShare.dismiss();
				}
				break;
			case R.id.layout_edithabit:
				// popWinShare is set whenever this runs, because this listener is only given to
				// the popup when the popup is built.
				popWinShare.dismiss();
				if (bottomlyts.isShown()) {
					bottomlyts.setVisibility(View.GONE);
					mCommitBtn.setVisibility(View.VISIBLE);
					vpager.setScanScroll(true);
					img_upright.setBackgroundResource(R.drawable.add_habit_icon);
					if (currIndex == 1) {
						if (mCustomPainPointAdapter != null) {
							mCustomPainPointAdapter.setEditor(false);
							if (mRadioArrayList != null) {
								for (PainPointItem item : mRadioArrayList) {
									item.isChecked = false;
								}
							}
							mCustomPainPointAdapter.notifyDataSetChanged();
						}
					}
					toplyt.setVisibility(View.VISIBLE);
					bealyt.setVisibility(View.VISIBLE);
					getbtn_right().setBackgroundResource(R.drawable.edit_btn);
					mBackImageButton.setVisibility(View.VISIBLE);
						mUprightButton.setVisibility(View.VISIBLE);

				} else {
					// Entering edit mode shows the bottom bar, hides commit, stops pager swiping
					// and puts the custom adapter into editor mode on page 1. It also hides the
					// tab bars and the back and upright buttons.
					bottomlyts.setVisibility(View.VISIBLE);
					mCommitBtn.setVisibility(View.GONE);
					vpager.setScanScroll(false);
					img_upright.setBackgroundResource(R.drawable.cancle);
					if (currIndex == 1) {
						if (mCustomPainPointAdapter != null) {
							mCustomPainPointAdapter.setEditor(true);
							mCustomPainPointAdapter.notifyDataSetChanged();
						}
					}
					toplyt.setVisibility(View.GONE);
					bealyt.setVisibility(View.GONE);
						
						mBackImageButton.setVisibility(View.INVISIBLE);
						mUprightButton.setVisibility(View.INVISIBLE);
				
				}
				break;
			}
		}
	}
}
