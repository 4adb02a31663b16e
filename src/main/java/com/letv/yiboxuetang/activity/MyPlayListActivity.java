/*
 * Shows the signed-in user's play list from the server and lets the user either push an entry to a
 * device for playback or, in edit mode, select entries and delete them. loadData fetches on an io
 * thread, then parses each successful response into a staging list. Its completion step merges
 * that list into the displayed list and binds or refreshes the adapter. The first completed load
 * creates the adapter, and the edit, select-all and delete handlers call it. Selection lives in
 * each item's selected flag, which the edit button, row taps, select-all and delete all read or
 * write.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyPlaylistAdapter;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LePlayListItem;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.pulltorefresh.PullableListView;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.DateUtils;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyPlayListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@InjectView(id = R.id.refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@InjectView(id = R.id.content_views)
	private PullableListView listview;
	@InjectView(id = R.id.emptyview)
	private ImageView emptyview;

	@InjectView(click = true, id = R.id.delete)
	private Button delete;
	@InjectView(click = true, id = R.id.select)
	private Button select;
	@InjectView(id = R.id.bottomlyt)
	private LinearLayout bottomlyt;

	/**
	 * Page number sent with each list request; a pull-to-refresh resets it to 1.
	 */
	private int mLastPage = 1;
	private MyPlaylistAdapter adapter;
	/**
	 * List shown on screen; the adapter is built on this same object, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private List<LePlayListItem> mSysMessageList;
	/**
	 * Staging list for the latest parsed response, emptied once its items have been merged into
	 * the displayed list.
	 */
	private ArrayList<LePlayListItem> mSysMessageAdapterList;
	private String xml = "";
	private LeUser mLeUser;
	/**
	 * When true, the next completed load clears the displayed list before appending, so a refresh
	 * replaces rows instead of duplicating them.
	 */
	public boolean isrefreshlist = false;
	private boolean canLoadMore = false;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myplaylist);
		setTitle("我的播单");
		LePreference.getInstance().save("clickmymsg", "1");// 已经读取了我的消息记录
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		mSysMessageList = new ArrayList<LePlayListItem>();
		mSysMessageAdapterList = new ArrayList<LePlayListItem>();
		mDeleteList = new ArrayList<LePlayListItem>();

		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setBackgroundResource(R.drawable.edit_btn);
		getbtn_right().setOnClickListener(new View.OnClickListener() {//编辑按钮的点击
					@Override
					public void onClick(View v) {
						// A visible bottom bar means edit mode is on: leaving it clears every
						// item's selection and hides the checkboxes, while entering it shows them
						// and swaps the button to cancel.
						if (bottomlyt.isShown()) {
							adapter.setSelectAll(false);
							bottomlyt.setVisibility(View.GONE);
							if (mSysMessageList != null && !mSysMessageList.isEmpty()) {
								for (LePlayListItem Item : mSysMessageList) {
									Item.selected = false;
								}
							}
							adapter.setEditor(false);
							adapter.notifyDataSetChanged();
							getbtn_right().setBackgroundResource(R.drawable.edit_btn);
						} else {
							bottomlyt.setVisibility(View.VISIBLE);
							adapter.setEditor(true);
							adapter.notifyDataSetChanged();
							getbtn_right().setBackgroundResource(R.drawable.cancle);
						}
					}
				});
		listview.setOnItemClickListener(this);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// Pull-up load-more is finished at once with status 0 and requests no
						// further page.
						pullToRefreshLayout.loadmoreFinish(0);
					}

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Refresh restarts at page 1 and sets isrefreshlist so the completion step
						// discards the old rows.
						mLastPage = 1;
						isrefreshlist = true;
						loadData(true/* 显示加载动画 */);
					}
				});
		loadData(true);
	}

	private void loadData(final boolean showLoading) {
		if (showLoading) {
			showloading("");
		}

		// Async.start emits one result and then completes, so the subscriber's parsing runs before
		// doOnCompleted merges the staging list.
		Async.start(
				new Func0<ResponseResult>() {
					@Override
					public ResponseResult call() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("sno", mLeUser.sno);
						map.put("page", mLastPage);
						map.put("key", "YOUR_API_KEY");
						return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/play_list_item", map, "GET");
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<ResponseResult, Boolean>() {
					@Override
					public Boolean call(ResponseResult responseResult) {
						// A failed or empty response is dropped here with a toast. Completion
						// still runs, but appends nothing and leaves the list as it was.
						boolean succeed = responseResult != null && Tools.isNotEmpty(responseResult) && responseResult.isSuccess();
						if (!succeed) {
							toastShow("获取系统信息失败");
							isrefreshlist = false;
						}
						return succeed;
					}
				})
				.doOnCompleted(new Action0() {
					@Override
					public void call() {
						dismissLoading();
						// Without a refresh the new page is appended to the rows already shown.
						if (MyPlayListActivity.this.isrefreshlist) {
							mSysMessageList.clear();
						}
						mSysMessageList.addAll(mSysMessageAdapterList);
						// Clearing the staging list means a later load that is filtered out, and
						// so never parses, appends nothing.
						mSysMessageAdapterList.clear();
						if (mLastPage < 1) {
							pullToRefreshLayout.refreshFinish(1);
							pullToRefreshLayout.loadmoreFinish(1);
						} else {
							if (adapter == null) {
								if (Tools.isEmpty(mSysMessageList)) {
									// The cast holds because mSysMessageList is created as an
									// ArrayList in onCreate; the adapter shares that list rather
									// than holding its own.
									adapter = new MyPlaylistAdapter(MyPlayListActivity.this, (ArrayList<LePlayListItem>) mSysMessageList);
								} else {
									adapter = new MyPlaylistAdapter(MyPlayListActivity.this,
											(ArrayList<LePlayListItem>) mSysMessageList);
									pullToRefreshLayout.refreshFinish(0);
								}
								listview.setAdapter(adapter);
								// The empty image replaces the list whenever the adapter has no
								// rows.
								listview.setEmptyView(emptyview);
							} else {
								adapter.notifyDataSetChanged();
							}
							// mSysMessageList is assigned once in onCreate and never reassigned,
							// so the status-7 branch is the one taken here.
							if (mSysMessageList != null) {
								canLoadMore = false;
								pullToRefreshLayout.refreshFinish(7);
								pullToRefreshLayout.loadmoreFinish(7);
							} else {
								pullToRefreshLayout.refreshFinish(0);
								pullToRefreshLayout.loadmoreFinish(0);
							}
						}
						isrefreshlist = false;
					}
				})
				.subscribe(new Action1<ResponseResult>() {
					@Override
					public void call(ResponseResult responseResult) {
						if (Tools.isNotEmpty(responseResult)) {
							// The old staging list is cleared before the reference is replaced, so
							// if deserialization throws, the staging list is left empty and the
							// merge adds no rows.
							if (mSysMessageAdapterList != null)
								mSysMessageAdapterList.clear();
							try {
								mSysMessageAdapterList = (ArrayList<LePlayListItem>)
										JsonSerializer.getInstance().deserialize(responseResult.data, ArrayList.class, LePlayListItem.class);
							} catch (Exception e) {
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// The error path skips doOnCompleted, so it must dismiss the loader and
						// reset the refresh flag itself.
						dismissLoading();
						isrefreshlist = false;
						pullToRefreshLayout.refreshFinish(1);
						toastShow("获取系统信息失败");
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap flips the row's checkbox and copies the new state into the item: an
		// unchecked box gives flag false, so the box and item.selected both become true.
		if (adapter != null && adapter.isEditor()) {//是否可以编辑删除
			boolean flag = false;
			CheckBox cb = null;

			if (view instanceof CheckBox) {
				cb = (CheckBox) view;
			} else {
				cb = (CheckBox) view.findViewById(R.id.radiobtn);
			}
			if (cb != null) {
				flag = cb.isChecked();
				cb.setChecked(!flag);
			}
			if (mSysMessageList != null && !mSysMessageList.isEmpty()) {
				// position indexes mSysMessageList directly because the adapter renders that same
				// list in order.
				LePlayListItem Item = mSysMessageList.get(position);
				if (Item != null) {
					Item.selected = !flag;
				}
			}
		}
		else{
			// Outside edit mode, entries whose album catalog contains "cartoon" are blocked with a
			// toast when LeConfig.marker is 2; all other entries are pushed to the device.
			if(mSysMessageList.get(position).album!=null&&mSysMessageList.get(position).album.catalog.contains("cartoon"))
			{
				if(LeConfig.marker==2){
					toastShow("仅限高配版使用!");
				}
				else{
					playvideo(mSysMessageList.get(position).episode_id,position);
				}
			}
			else{
				playvideo(mSysMessageList.get(position).episode_id,position);
			}
					}
	}

	@Override
	protected void onResume() {
		// Redraws rows on return, since item state may have changed while the activity was in the
		// background.
		if (adapter != null) {

			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private List<LePlayListItem> mDeleteList;
	private int deleteItemCount;
	private int delIndex;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete:
				// Each delete starts from empty state so that items from an earlier attempt are
				// not sent again.
				mDeleteList.clear();
				deleteItemCount = 0;
				delIndex = 0;
				boolean hasSelected = false;
				String storyIds = "";
				if (mSysMessageList != null) {
					if (!mSysMessageList.isEmpty()) {
						for (LePlayListItem Item : mSysMessageList) {
							if (Item.selected)
								deleteItemCount++;
						}

						// Builds a comma-joined id list from the selected items, e.g. episodes 12
						// and 40 give "12,40,", which the trim below turns into "12,40".
						for (LePlayListItem Item : mSysMessageList) {
							if (Item.selected) {
								hasSelected = true;
								mDeleteList.add(Item);
								storyIds += Item.episode.id;
								storyIds += ",";
							}
						}

						if (Tools.isNotEmpty(storyIds))
							storyIds = storyIds.substring(0, storyIds.length() - 1);
						if (mDeleteList.size() > 0) {
							showloading("");
							final String finalStoryIds = storyIds;
							new CustomAsyncTask(MyPlayListActivity.this, new IAsyncTask() {
								@Override
								public ResponseResult doInbackground(Activity activity) {
									// The user is restored from storage if the field was not set
									// in onCreate.
									if (mLeUser == null) {
										mLeUser = Tools.restoreLeUser();
									}
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("sno", mLeUser.sno);
									map.put("key", "YOUR_API_KEY");
									// All selected ids go in one DELETE request as the last path
									// segment.
									ResponseResult result = HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/play_list_item/" + finalStoryIds, map, "DELETE");
									return result;
								}

								@Override
								public void onRecieveData(Activity activity,
												ResponseResult responseResult) {
									// The selected items are removed from the list only when the
									// request succeeds; any message in data is shown as a toast.
									if (responseResult.isSuccess()) {
										mSysMessageList.removeAll(mDeleteList);
										adapter.notifyDataSetChanged();
									}
									if (Tools.isNotNullStr(responseResult.data)) {
										Toast.makeText(MyPlayListActivity.this, responseResult.data, Toast.LENGTH_SHORT)
												.show();
									}
									dismissLoading();
								}
							}).execute();
						}
					}
				}
				// Also shown when the list is empty, since hasSelected then stays false.
				if (!hasSelected) {
					toastShow("请选择删除条目");
				}
				break;
			case R.id.select:// 全选 取消全选
				// The button's label tells which way the toggle runs; the adapter flag and every
				// item's selected flag are set together so that the drawn checkboxes and the
				// delete selection agree.
				if (select.getText().toString().equals("全选")) {
					adapter.setSelectAll(true);
					for (LePlayListItem Item : mSysMessageList) {
						Item.selected = true;
					}
					adapter.notifyDataSetChanged();// 刷新
					select.setText("取消全选");
				} else if (select.getText().toString().equals("取消全选")) {
					adapter.setSelectAll(false);
					for (LePlayListItem foodItem : mSysMessageList) {
						foodItem.selected = false;
					}
					adapter.notifyDataSetChanged();// 刷新
					select.setText("全选");
				}
				break;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return xml;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/*
	 * 推送播放视频
	 */
	private void playvideo(final int sid, final int position) {
		// Asks the server to play the tapped play-list entry on the user's device, passing the row
		// position as index.
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity activity) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sno", mGlobalLeUser.sno);
				map.put("key", "YOUR_API_KEY");
				map.put("act", "play");
				map.put("op", "play_list");
				map.put("index", position);
				// The "im" mode parameter is sent only when LeConfig.marker is not 2.
				if (LeConfig.marker != 2) {
					map.put("mode", "im");
				}
				map.put("reference", "push");
				// A sid of -1 leaves out the id, and only the index identifies the entry.
				if (sid != -1) {
					map.put("id", String.valueOf(sid));
				}
				ResponseResult result = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", map, "GET");
				return result;
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult responseResult) {
				// Failure with a message shows that message; failure without one marks the device
				// as disconnected in LeConfig and reports it offline.
				if (responseResult.isSuccess()) {
					DateUtils.showToast(MyPlayListActivity.this, "已推送到设备播放");
				} else if (Tools.isNotNullStr(responseResult.data)) {
					DateUtils.showToast(MyPlayListActivity.this, responseResult.data);
				} else {
					LeConfig.isDeviceConnect = false;
					DateUtils.showToast(MyPlayListActivity.this, "设备不在线");
				}
			}
		}).execute();
	}

}
