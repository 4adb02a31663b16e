/*
 * Shows the member's playback history as a list grouped under sticky date headers. onCreate sets
 * up the list, then initData fetches /member/history through an Rx pipeline that keeps only
 * successful results. Each top-level JSON key becomes a LePlaybackRecordWrapper holding that key's
 * deserialized records, added to mList. The adapter is then created or refreshed on the UI thread.
 * Clicks route to search or device pages, or to LoginActivity when not logged in, and the sticky
 * header fades as it is pushed away.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.CategoryGridViewAdapter;
import com.letv.yiboxuetang.adapter.RecentPlayAdapter;
import com.letv.yiboxuetang.model.LePlaybackRecordItem;
import com.letv.yiboxuetang.model.LePlaybackRecordWrapper;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecentPlayActivity extends BaseActivity implements
		CategoryGridViewAdapter.OnGridItemClickListener, AbsListView.OnScrollListener,
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
		StickyListHeadersListView.OnHeaderClickListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener {

	private static final String TAG = RecentPlayActivity.class.getSimpleName();

	private LeUser mLeUser;

	/**
	 * The adapter's backing list, one wrapper per date key; initialize creates it and initData
	 * fills it.
	 */
	private ArrayList<LePlaybackRecordWrapper> mList;

	private ArrayList<LePlaybackRecordItem> mPlaybackList = null;
	private ArrayList<LePlaybackRecordItem> mPlaybackList2 = null;

	private RecentPlayAdapter adapter;
	/**
	 * Turns on header fading in onStickyHeaderOffsetChanged; nothing in this class changes it.
	 */
	private boolean fadeHeader = true;


	@InjectView(id = R.id.content_views)
	private StickyListHeadersListView listview;

	@InjectView(id = R.id.editbox, click = true)
	private View editbox;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.img_back:
			finish();
			break;
		case R.id.device_stateview:
			Intent i = new Intent();
			// Logged-in users go to the device page, and everyone else goes to login.
			if (LeConfig.isLogin) {
				i.setClass(RecentPlayActivity.this,
						DevicePropertyActivity.class);
			} else {
				i.setClass(RecentPlayActivity.this, LoginActivity.class);
			}
			// FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top instead of
			// stacking a copy.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			break;
		case R.id.editbox:
			if (LeConfig.isLogin) {
				Intent intent = new Intent(RecentPlayActivity.this,
						SearchActivity.class);
				// Search is opened with type "cartoon".
				intent.putExtra("type", "cartoon");
				startActivity(intent);
			} else {
				Intent i1 = new Intent(RecentPlayActivity.this,
						LoginActivity.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recentplay);
		setTitle("近期播放记录");

		// initialize must come first, because it creates mList, which the initData callback
		// appends to.
		initialize();
		
		initData();

	}

	private void initData() {

		Async.start(new Func0<ResponseResult>() {

			@Override
			public ResponseResult call() {
				// The user is read inside the task and restored from storage when the app holds
				// none, so sno is never read from a null user here.
				LeUser leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
				if (leUser == null)
					leUser = Tools.restoreLeUser();
				Map<String, String> params = new HashMap<String, String>();
				params.put("sno", leUser.sno);
				params.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/member/history", params, "GET");
			}
		}).filter(new Func1<ResponseResult, Boolean>() {

			@Override
			public Boolean call(ResponseResult result) {
				// Null or unsuccessful results are dropped, so the subscriber only sees successful
				// responses.
				return result != null && Tools.isNotEmpty(result) ? result .isSuccess() : false;
			}
			
		}).subscribe(new Action1<ResponseResult>() {

			@Override
			public void call(ResponseResult result) {
				
				if (Tools.isNotEmpty(result) && Tools.isNotEmpty(result.data)) {
					try {
						JSONObject object = new JSONObject(result.data);
						// Each key is a date tag. For example, key K mapped to an array of records
						// becomes a wrapper with dateTag K and those records as its list.
						Iterator iterator = object.keys();
						while(iterator.hasNext()) {
							String key = iterator.next().toString();
							if (Tools.isNotEmpty(key)) {
								JSONArray records = object.getJSONArray(key);
								// Empty arrays and empty deserialized lists are skipped, so no
								// header appears without items.
								if (Tools.isNotEmpty(records)) {
									ArrayList<LePlaybackRecordItem> items = (ArrayList<LePlaybackRecordItem>) JsonSerializer .getInstance() .deserialize(records.toString(), ArrayList.class, LePlaybackRecordItem.class);
									if (Tools.isNotEmpty(items)) {
										LePlaybackRecordWrapper pWrapper = new LePlaybackRecordWrapper();
										pWrapper.dateTag = key;
										pWrapper.list = items;
										mList.add(pWrapper);
									}
								}
							}
						}
					} catch (JSONException e) {
						// A parse error stops the loop, but groups added before it are still
						// shown.
						e.printStackTrace();
					}
					
					// The adapter must be set or notified on the UI thread, so setView is posted
					// there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setView();
						}
					});					
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initialize() {
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		mList = new ArrayList<LePlaybackRecordWrapper>();
		mPlaybackList = new ArrayList<LePlaybackRecordItem>();
		mPlaybackList2 = new ArrayList<LePlaybackRecordItem>();
		
		listview.setOnHeaderClickListener(this);
		listview.setOnStickyHeaderChangedListener(this);
		listview.setOnStickyHeaderOffsetChangedListener(this);
		listview.setDrawingListUnderStickyHeader(true);
		listview.setAreHeadersSticky(true);
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// The first call binds a new adapter over mList, and later calls only notify it, since
		// both share the same list instance.
		if (adapter == null) {
			adapter = new RecentPlayAdapter(this, mList);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置视图
	 */
	private void setView() {
		// 设置数据适配器
		setAdapter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onGridItemClik(int position) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The refresh ends immediately with result 0 and reloads nothing.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page tracking is paired by TAG: ended here and started in onResume.
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
			View header, int offset) {
		if (fadeHeader && Build.VERSION.SDK_INT >= 11) {
			// Alpha is 1 minus the offset divided by the header height. Example: a 60 px header at
			// offset 15 gives 0.75, and at offset 60 it gives 0.
			header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l,
			View header, int itemPosition, long headerId) {
		// A newly stuck header is reset to opaque white, undoing any fade left from the previous
		// header.
		header.setAlpha(1);
		header.setBackgroundColor(Color.WHITE);
	}
}
