/*
 * Shows the signed-in user's own recordings in a paged grid with pull-to-refresh, load-more,
 * multi-select and batch delete. Each load empties mAdapterList, fetches page mLastPage in the
 * background, and on success parses the items into mAdapterList and advances the page. Completion
 * posts a message to the handler. The handler merges mAdapterList into mArrayList, clearing it
 * first when isrefreshlist is set, then builds or refreshes the adapter. The edit button shows the
 * bottom bar and puts the adapter into edit mode, where the select and delete buttons act on items
 * whose isChecked flag is set.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyVoiceAdapter;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeHotDynamicItem;
import com.letv.yiboxuetang.model.LeHotDynamicItemWrapper;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.letv.yiboxuetang.pulltorefresh.PullableGridView;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RippleView;
import com.letv.yiboxuetang.widget.CustomCommonDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * The lint warning is suppressed for the anonymous Handler subclass created in initHandler;
 * onDestroy clears its queue and drops the reference.
 */
@SuppressLint(value = {"HandlerLeak"})
public class MyVoiceActivity extends BaseActivity
        implements OnClickListener {

    // Fields marked @InjectView are bound to views by the DroidParts injector; those with click =
    // true send their clicks to this activity's onClick.
    @InjectView(id = R.id.refresh_view)
    private PullToRefreshLayout pullToRefreshLayout;

    @InjectView(id = R.id.content_views)
    private PullableGridView listview;

    @InjectView(id = R.id.bottomlyt)
    private LinearLayout bottomlyt;

    @InjectView(click = true, id = R.id.delete)
    private Button delete;
    @InjectView(click = true, id = R.id.select)
    private Button select;

    // True when the next response should replace the list rather than extend it. Pull-to-refresh
    // and reload set it, and load-more clears it. The first load leaves it false, which appends to
    // the still-empty list.
    public boolean isrefreshlist = false;

    @InjectView(id = R.id.emptylayout)
    private LinearLayout emptylayout;

    @InjectView(id = R.id.reloadRippleView)
    private RippleView reloadRippleView;

    // Holds only the items parsed from the latest response; it is emptied at the start of each
    // load and copied into mArrayList by the handler.
    private ArrayList<LeHotDynamicItem> mAdapterList = null;
    // The accumulated list handed to the adapter on construction, and the list the delete code
    // scans for checked items.
    private ArrayList<LeHotDynamicItem> mArrayList = null;

    // Next page to request. It starts at 1, is reset to 1 on pull-to-refresh and reload, and
    // advances after each successful request.
    private int mLastPage = 1;
    private MyVoiceAdapter adapter;

    private LeUser mLeUser;
    private LeHotDynamicItemWrapper mLeMyVoiceItemWrapper;
    // Student number copied from the user in initialize and passed to the adapter.
    public String SNO;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_myvoice);
        setTitle("我的故事");
        getbtn_right().setVisibility(View.VISIBLE);
        getbtn_right().setBackgroundResource(R.drawable.edit_btn);
        getbtn_right().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The bottom bar's visibility doubles as the edit-mode flag. When it is showing,
                // the tap leaves edit mode and restores the edit icon; otherwise it enters edit
                // mode and shows the cancel icon. The adapter is dereferenced here, so it must
                // already have been built by a first load.
                if (bottomlyt.isShown()) {
                    bottomlyt.setVisibility(View.GONE);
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

        // Order matters: initialize creates the lists and reads the user, and initHandler creates
        // the handler, before requestData starts the first load whose completion posts to that
        // handler.
        initialize();
        initHandler();
        initListener();

        requestData();

    }

    private void initHandler() {
        // The handler is created on the main thread in onCreate, so handleMessage runs there even
        // when the load's completion callback fires on another thread; all list and view changes
        // happen inside it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissLoading();
                // On refresh or reload the old items are dropped before the new page is appended.
                // For example, after two pages of 10 items, a refresh returning 10 leaves 10
                // items, while a load-more returning 10 leaves 30.
                if (isrefreshlist) {
                    mArrayList.clear();
                }
                mArrayList.addAll(mAdapterList);
                // msg.what is the next page number to request.
                if (msg.what >= 1) {
                    setAdapter();
                } else {
                    pullToRefreshLayout.refreshFinish(1);
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }
        };
    }

    private void initListener() {

        reloadRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                // Reload restarts from page 1 and replaces the list; it is the only path here
                // besides the first load that shows the loading indicator.
                mLastPage = 1;
                isrefreshlist = true;
                loadDataAsync(true);

            }
        });
        pullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

                // Load-more keeps mLastPage, which already points at the page after the last one
                // received, and appends to the list.
                isrefreshlist = false;
                loadDataAsync(false);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                mLastPage = 1;
                isrefreshlist = true;
                loadDataAsync(false);
            }
        });

    }

    private void initialize() {

        mArrayList = new ArrayList<LeHotDynamicItem>();
        mAdapterList = new ArrayList<LeHotDynamicItem>();

        mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        if (Tools.isEmpty(mLeUser)) {
            mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        }
        // mLeUser is dereferenced here, so a user must be available from the application object
        // when the activity starts.
        SNO = mLeUser.sno;

        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (adapter != null && adapter.getList() != null && !adapter.getList().isEmpty()) {
                    // The position check ignores taps on cells beyond the adapter's list. The
                    // tapped item travels to the detail screen as a Serializable under the key
                    // rank_map.
                    if (position < adapter.getList().size()) {
                        Intent it = new Intent(MyVoiceActivity.this, ShareStoryDetailInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("rank_map", (Serializable) adapter.getList().get(position));
                        it.putExtras(bundle);
                        startActivity(it);
                    }
                }
            }
        });
    }


    private void loadDataAsync(boolean showloading) {

        // Emptying the per-request buffer first means the handler appends only this request's
        // items, so a failed or filtered request appends nothing.
        if (mAdapterList != null && !mAdapterList.isEmpty()) {
            mAdapterList.clear();
        }
        if (showloading) {
            showloading("");
        }
        Async.start(new Func0<ResponseResult>() {
            @Override
            public ResponseResult call() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Sends the user's sno, the key, the member id and the page to fetch; mLastPage is
                // read when the background call runs.
                map.put("sno", mLeUser.sno);
                map.put("key", "YOUR_API_KEY");
                map.put("member_id", mLeUser.id);
                map.put("page", mLastPage);
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/dub", map, "GET");
            }
        }).filter(new Func1<ResponseResult, Boolean>() {
            @Override
            public Boolean call(ResponseResult responseResult) {
                // Only non-empty successful responses reach the subscriber; any other response is
                // dropped, so it adds no items and does not advance the page.
                return responseResult != null && Tools.isNotEmpty(responseResult) ? responseResult.isSuccess() : false;
            }
        }).doOnCompleted(new Action0() {
            // Runs after the subscriber has added the page, so the handler sees the new items. It
            // also runs when the filter dropped the response; the handler then appends nothing
            // new, and the page does not advance.
            @Override
            public void call() {
                Message msg = new Message();
                // Captured after the subscriber's increment, e.g. a successful first load sends 2
                // and leaves mLastPage at 2.
                msg.what = mLastPage;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }).subscribe(new Action1<ResponseResult>() {
            @Override
            public void call(ResponseResult responseResult) {
                // Parses the data payload into a wrapper whose data list holds this page's items.
                mLeMyVoiceItemWrapper = JsonSerializer.getInstance().deserialize(responseResult.data, LeHotDynamicItemWrapper.class);
                mAdapterList.addAll(mLeMyVoiceItemWrapper.data);
                // Advancing only here, on success, means a failed page is requested again on the
                // next load-more.
                mLastPage++;
            }
        });
    }

    private void requestData() {
        loadDataAsync(true);
    }

    private void setAdapter() {
        // The adapter is built when the first page arrives. Later pages only refresh it and close
        // the pull-to-refresh header and footer.
        if (adapter == null) {
            adapter = new MyVoiceAdapter(this, mArrayList, SNO);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
        }
        // The empty placeholder follows the adapter count after every load, so a refresh that
        // returns nothing shows it again.
        if (adapter.getCount() == 0) {
            emptylayout.setVisibility(View.VISIBLE);
        } else {
            emptylayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing pending messages and nulling the handler keeps a load that finishes after
            // destruction from touching views, because the completion callback sends nothing when
            // the handler is null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.delete:
                // 进行批量删除
                int selected_num = 0;
                // This first pass only counts checked items, so the confirm dialog appears only
                // when something is selected; otherwise a toast reports that nothing is selected.
                if (mArrayList != null) {
                    for (LeHotDynamicItem chapter : mArrayList) {
                        if (chapter != null) {
                            if (chapter.isChecked) {
                                selected_num++;
                            }
                        }
                    }
                }
                if (selected_num > 0) {
                    CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this);
                    builder.setMessage("确定删除吗？");
                    builder.setTitle("删除提示");
                    builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mArrayList == null || mArrayList.isEmpty()) {
                                return;
                            }
                            // Checked items are collected again when the user confirms, and their
                            // ids are joined with semicolons. For example, ids 5 and 9 build
                            // "5;9;", which the substring below trims to "5;9" for the request
                            // path.
                            final List<LeHotDynamicItem> selectedRecordings = new ArrayList<>();
                            String storyIds = "";
                            for (LeHotDynamicItem dynamicItem : mArrayList) {
                                if (dynamicItem.isChecked) {
                                    selectedRecordings.add(dynamicItem);
                                    storyIds += dynamicItem.id;
                                    storyIds += ";";
                                }
                            }
                            if (Tools.isNotEmpty(storyIds)) {
                                storyIds = storyIds.substring(0, storyIds.length() - 1);
                            }
                            final String finalStoryIds = storyIds;
                            // The DELETE request runs in doInbackground. onRecieveData then
                            // removes each collected item from the adapter and resets its
                            // selection, and shows the server's data text as a toast when there is
                            // any.
                            if (selectedRecordings.size() > 0) {
                                new CustomAsyncTask(MyVoiceActivity.this, new IAsyncTask() {

                                    @Override
                                    public void onRecieveData(Activity a, ResponseResult responseResult) {
                                        for (LeHotDynamicItem dynamicItem : selectedRecordings) {
                                            adapter.remove(dynamicItem);
                                        }
                                        adapter.removeSelection();
                                        if (Tools.isNotNullStr(responseResult.data)) {
                                            Toast.makeText(MyVoiceActivity.this, responseResult.data, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public ResponseResult doInbackground(Activity a) {
                                        // If mLeUser is null it is re-obtained through
                                        // Tools.restoreLeUser before the request parameters are
                                        // built.
                                        if (mLeUser == null) {
                                            mLeUser = Tools.restoreLeUser();
                                        }
                                        HashMap<String, Object> parm = new HashMap<String, Object>();
                                        parm.put("sno", mLeUser.sno);
                                        parm.put("key", "YOUR_API_KEY");
                                        // The delete endpoint is built on HOST_API, whereas the
                                        // list request uses API_URL.
                                        return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/dub/" + finalStoryIds, parm, "DELETE");
                                    }
                                }).execute();
                            }
                            // The dialog closes at once; the delete carries on in the task.
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    toastShow("未选中任何条目!");
                }
                break;

            case R.id.select:
                // The button's label holds the select-all state: 全选 selects every item and flips
                // the label to 取消全选, and that label clears the selection and flips it back; any
                // other label does nothing.
                if (select.getText().toString().equals("全选")) {
                    adapter.setSelectMode(SelectionMode.SELECT_ALL);
                    adapter.notifyDataSetChanged();
                    select.setText("取消全选");
                } else if (select.getText().toString().equals("取消全选")) {
                    adapter.setSelectMode(SelectionMode.DESELECT_ALL);
                    adapter.notifyDataSetChanged();
                    select.setText("全选");
                }
                break;

            default:
                break;
        }
    }

}
