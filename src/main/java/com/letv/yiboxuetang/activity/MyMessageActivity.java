/*
 * Shows the signed-in user's system messages in a pull-to-refresh list. Pages come from the member
 * message API on an IO thread and are merged into one list on the main thread. The right title
 * button toggles an edit mode, in which tapping a row ticks it instead of opening it. In that mode
 * a bottom bar offers select-all and delete. Delete sends one request per ticked message, and the
 * shared counters delIndex and deleteItemCount let the last finished request remove all the
 * successfully deleted messages at once.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyMessageAdapter;
import com.letv.yiboxuetang.model.LeSysMessage;
import com.letv.yiboxuetang.model.LeSysMessageWrapper;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.pulltorefresh.PullableListView;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@InjectView(id = R.id.refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;

	@InjectView(id = R.id.content_views)
	private PullableListView listview;

	@InjectView(id = R.id.emptyview)
	private ImageView emptyview;

	/**
	 * Page number sent to the server: reset to 1 on refresh, raised before a load-more, and
	 * lowered again when the page comes back empty or unparseable. For example, at page 2,
	 * load-more asks for 3; if 3 is empty the value returns to 2, so the next load-more asks for 3
	 * again.
	 */
	private int mLastPage = 1;

	private String xml = "";

	/** 判断是否是下拉刷新 **/
	public boolean isrefreshlist = false;

	private LeUser mLeUser;

	/**
	 * The same instance is handed to the adapter, so it is only ever changed in place, never
	 * replaced.
	 */
	private List<LeSysMessage> mSysMessageList;

	/**
	 * Staging buffer for the page just parsed in onNext, which doOnCompleted appends to
	 * mSysMessageList and then empties.
	 */
	private ArrayList<LeSysMessage> mSysMessageAdapterList;

	private MyMessageAdapter adapter;

	/**
	 * Last parsed response; its total decides whether more pages remain.
	 */
	private LeSysMessageWrapper mLeSysMessageWrapper;

	@InjectView(id = R.id.bottomlyt)
	private LinearLayout bottomlyt;

	@InjectView(id = R.id.delete, click = true)
	private Button delete;

	@InjectView(id = R.id.select, click = true)
	private Button select;

	/**
	 * Messages ticked for deletion; an entry is dropped when its request fails, so only successful
	 * deletes are removed from the list.
	 */
	private List<LeSysMessage> mDeleteList;

	/**
	 * Count of delete requests that have completed, successful or not.
	 */
	private int delIndex;

	/**
	 * Number of ticked messages when delete was pressed; delIndex reaching this value means every
	 * request has finished.
	 */
	private int deleteItemCount;

	private boolean canLoadMore = true;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mymessage);
		setTitle("我的消息");
		LePreference.getInstance().save("clickmymsg", "1");
		mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
		mSysMessageList = new ArrayList<LeSysMessage>();
		mSysMessageAdapterList = new ArrayList<LeSysMessage>();
		mDeleteList = new ArrayList<LeSysMessage>();
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setBackgroundResource(R.drawable.edit_btn);
		getbtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Visibility of the bottom bar doubles as the edit-mode state; leaving edit mode
				// clears every selected flag so old ticks do not carry into the next edit.
				if (bottomlyt.isShown()) {
					adapter.setSelectAll(false);
					bottomlyt.setVisibility(View.GONE);
					if (mSysMessageList != null && !mSysMessageList.isEmpty()) {
						for (LeSysMessage message : mSysMessageList) {
							message.selected = false;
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
				isrefreshlist = false;
				mLastPage++;
				loadData(true);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				mLastPage = 1;
				// Tells doOnCompleted to clear the list before appending page 1, so a refresh
				// replaces the messages instead of duplicating them.
				isrefreshlist = true;
				loadData(true);
			}

		});
		loadData(true);
	}

	/**
	 * The filter drops failed responses with a toast. onNext parses a good response into the
	 * staging list, and doOnCompleted then merges it and finishes the pull-to-refresh states. A
	 * filtered-out response still completes, so the merge runs with an empty staging list and
	 * leaves the shown messages as they were.
	 */
	private void loadData(boolean showloading) {

		if (showloading) {
			showloading("");
		}

		Async.start(new Func0<ResponseResult>() {

			@Override
			public ResponseResult call() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("sno", mLeUser.sno);
				params.put("page", mLastPage);
				params.put("key", "YOUR_API_KEY");
				ResponseResult result = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/message",
						params, "GET");
				return result;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<ResponseResult, Boolean>() {
					@Override
					public Boolean call(ResponseResult result) {
						// A null, empty or unsuccessful result counts as failure; resetting
						// isrefreshlist keeps a failed refresh from clearing the current messages.
						boolean flag = (result != null && Tools.isNotEmpty(result)) ? result.isSuccess() : false;
						if (!flag) {
							toastShow("获取系统信息失败");
							isrefreshlist = false;
						}
						return flag;
					}
				}).doOnCompleted(new Action0() {
					@Override
					public void call() {
						dismissLoading();
						if (isrefreshlist) {
							mSysMessageList.clear();
						}
						// Staging points at the wrapper's own data list, so clearing it empties
						// that list, not the messages just copied in.
						mSysMessageList.addAll(mSysMessageAdapterList);
						mSysMessageAdapterList.clear();
						if (mLastPage >= 1 || adapter == null) {
							if (adapter == null) {
								if (Tools.isEmpty(mSysMessageList)) {
									adapter = new MyMessageAdapter(MyMessageActivity.this,
											(ArrayList<LeSysMessage>) mSysMessageList);
								} else {
									adapter = new MyMessageAdapter(MyMessageActivity.this, (ArrayList<LeSysMessage>) mSysMessageList);
									pullToRefreshLayout.refreshFinish(0);
								}

								listview.setAdapter(adapter);
								listview.setEmptyView(emptyview);
							} else {
								adapter.notifyDataSetChanged();
							}

							// Compares the loaded count with the server total. For example, with
							// total 25 and pages of 10, 10 and 5 the list reaches 25, so
							// canLoadMore turns false and both finish calls get 7; otherwise they
							// get 0.
							if (mSysMessageList == null
									|| mLeSysMessageWrapper == null
									|| mSysMessageList.size() != mLeSysMessageWrapper.total) {
								pullToRefreshLayout.refreshFinish(0);
								pullToRefreshLayout.loadmoreFinish(0);
							} else {
								canLoadMore = false;
								pullToRefreshLayout.refreshFinish(7);
								pullToRefreshLayout.loadmoreFinish(7);
							}

						} else {// 失败
							pullToRefreshLayout.refreshFinish(1);
							pullToRefreshLayout.loadmoreFinish(1);
						}
						isrefreshlist = false;
					}
				}).subscribe(new Action1<ResponseResult>() {
					@Override
					public void call(ResponseResult result) {
						if (Tools.isNotEmpty(result)) {
							try {
								// A parse failure leaves the wrapper null, which is handled below
								// like an empty page.
								mLeSysMessageWrapper = JsonSerializer.getInstance().deserialize(result.data,
										LeSysMessageWrapper.class);
							} catch (Exception e) {
								mLeSysMessageWrapper = null;
							}
							if (mSysMessageAdapterList != null) {
								mSysMessageAdapterList.clear();
							}
							if (mLeSysMessageWrapper != null) {
								if (Tools.isNotEmpty(mLeSysMessageWrapper.data)) {
									if (mSysMessageAdapterList != null) {
										mSysMessageAdapterList.clear();
									}
									// The staging field takes the wrapper's list itself, cast to
									// ArrayList.
									mSysMessageAdapterList = (ArrayList<LeSysMessage>) mLeSysMessageWrapper.data;
								} else {
									mLastPage--;
								}
							} else {
								mLastPage--;
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Errors thrown along the chain end the loading dialog and finish both
						// pull states with 1.
						dismissLoading();
						isrefreshlist = false;
						pullToRefreshLayout.refreshFinish(1);
						pullToRefreshLayout.loadmoreFinish(1);
						toastShow("获取系统信息失败");
					}
				});
	}

	/**
	 * doInBackground returns the xml field as it is, and onPostExecute adds nothing beyond the
	 * superclass call.
	 */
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

	@Override
	protected void onResume() {
		// Redraws rows on return, so read flags set before opening a message show up.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> itemView, View itemRow, int position, long id) {
		// In edit mode the tapped row's checkbox is flipped and message.selected copies its new
		// state. The row may be the checkbox itself or contain R.id.radiobtn, and position indexes
		// mSysMessageList directly.
		if (adapter != null && adapter.isEditor()) {
			CheckBox btn = null;
			boolean isChaecked = false;
			if (itemRow instanceof CheckBox) {
				btn = (CheckBox) itemRow;
			} else {
				btn = (CheckBox) itemRow.findViewById(R.id.radiobtn);
			}
			if (btn != null) {
				isChaecked = btn.isChecked();
				btn.setChecked(!isChaecked);
			}
			if (mSysMessageList != null && !mSysMessageList.isEmpty()) {
				LeSysMessage message = mSysMessageList.get(position);
				if (message != null) {
					message.selected = !isChaecked;
				}
			}
		} else {
			// Outside edit mode the message is marked read and passed, serialized under
			// "MessageItem", to MessageDetailsActivity.
			LeSysMessage message = mSysMessageList.get(position);
			mSysMessageList.get(position).read = true;
			Intent intent = new Intent();
			intent.setClass(this, MessageDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("MessageItem", message);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.delete:
			// Counting happens in its own pass first, so deleteItemCount is final before any
			// completion is handled. Completions are observed on the main thread, which this
			// handler is still occupying.
			boolean flag = false;
			mDeleteList.clear();
			deleteItemCount = 0;
			delIndex = 0;
			if (mSysMessageList != null && !mSysMessageList.isEmpty()) {
				for (LeSysMessage message : mSysMessageList) {
					if (message.selected) {
						deleteItemCount++;
					}
				}
				for (LeSysMessage message : mSysMessageList) {
					if (message.selected) {
						mDeleteList.add(message);
						deleteMessage(message);
						flag = true;
					}
				}
			}
			// The toast appears only when no message was ticked.
			if (!flag) {
				toastShow("请选择删除条目");
			}

			break;
		case R.id.select:
			// The button label acts as the state: the first press ticks every message and switches
			// the label, and the second press unticks them.
			if (select.getText().toString().equals("全选")) {
				adapter.setSelectAll(true);
				for (LeSysMessage message : mSysMessageList) {
					message.selected = true;
				}
				adapter.notifyDataSetChanged();
				select.setText("取消全选");
			} else if (select.getText().toString().equals("取消全选")) {
				adapter.setSelectAll(false);
				for (LeSysMessage message : mSysMessageList) {
					message.selected = false;
				}
				adapter.notifyDataSetChanged();
				select.setText("全选");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a DELETE for the message's id. On failure the filter takes the message out of
	 * mDeleteList, so removeAll later leaves it in the list; every request still reaches
	 * doOnCompleted and counts toward delIndex.
	 */
	private void deleteMessage(final LeSysMessage message) {

		Async.start(new Func0<ResponseResult>() {
			@Override
			public ResponseResult call() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("sno", mLeUser.sno);
				// keys
				params.put("key", "YOUR_API_KEY");
				// url
				ResponseResult result = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/message/"
						+ message.id, params, "DELETE");
				return result;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.filter(new Func1<ResponseResult, Boolean>() {
					@Override
					public Boolean call(ResponseResult result) {
						boolean flag = (result != null && Tools.isNotEmpty(result)) ? result.isSuccess() : false;
						if (!flag) {
							mDeleteList.remove(message);
						}
						return flag;
					}
				}).doOnCompleted(new Action0() {
					@Override
					public void call() {
						// doOnCompleted also runs for deletes rejected by the filter. Only the
						// messages whose delete succeeded are removed from the list, once every
						// request has finished.
						delIndex++;
						// once every selected message has finished, drop them from the list
						if (delIndex == deleteItemCount) {
							mSysMessageList.removeAll(mDeleteList);
							adapter.notifyDataSetChanged();
						}

					}
				}).subscribe(new Action1<ResponseResult>() {
					@Override
					public void call(ResponseResult result) {
						// Only successful results pass the filter, so result is non-null here and
						// one toast appears per deleted message.
						if (result.isSuccess()) {
							toastShow("删除信息成功");
						}
					}
				});
	}
}
