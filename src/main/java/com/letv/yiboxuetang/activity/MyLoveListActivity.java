/*
 * Shows the user's favorites as two swipeable pages: the first lists items fetched with r_type 3,
 * the second items fetched with r_type 1, and each is a pull-to-refresh list that accumulates
 * pages from the member favorite API. onCreate builds the pages, wires the listeners and pager,
 * then starts both loads. Each CustomAsyncTask runs its HTTP request in doInbackground and updates
 * the shared lists, adapters and empty-state views in onRecieveData. currIndex, kept up to date by
 * onPageSelected, decides which list the edit, select-all and delete actions touch. Tapping a
 * first-page row asks the device to play or pause it, using play state reported through the socket
 * listener; tapping a second-page row opens StoryDetailActivity.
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

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.MyLoveStoryAdapter;
import com.letv.yiboxuetang.adapter.MyPagerAdapter;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.enums.SelectionMode;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.LeFavoriteItem;
import com.letv.yiboxuetang.model.LeFavoriteItemWrapper;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.pulltorefresh.PullableListView;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;
import com.letv.yiboxuetang.view.RippleView;
import com.letv.yiboxuetang.widget.CustomCommonDialog;
import com.letv.yiboxuetang.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced for inflating the two pages with a null parent in initialize and for the
 * anonymous Handler subclass in initHandler.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MyLoveListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        DeviceStateListener, OnDataReceivedListener {

    // Because click is true, taps on this view and on the other click-injected views are delivered
    // to this activity's onClick switch.
    @InjectView(id = R.id.select_cartoon, click = true)
    private RelativeLayout select_cartoon;
    @InjectView(id = R.id.select_radio, click = true)
    private RelativeLayout select_radio;
    @InjectView(id = R.id.vpager)
    private MyViewPager vpager;
    // Holds the two inflated pages in pager order: index 0 is page1 with the first list, index 1
    // is page2 with the second; currIndex uses the same numbering.
    private List<View> views;
    private LayoutInflater mInflater;
    // 动画图片
    @InjectView(id = R.id.beacon)
    private ImageView beacon;
    // 动画图片偏移量
    private int offset = 0;
    // Starts at 0 to match the pager's initial page; onPageSelected overwrites it, and every edit
    // or delete action branches on 0 versus 1.
    private int currIndex = 0;// 当前页卡编号
    // Display width in pixels. Half of it is both the beacon width and the slide distance: on a
    // 1080 px screen the beacon is 540 px wide and moves 540 px between tabs.
    private int screenW;
    // Filled once in initialize and used only to read widthPixels.
    private DisplayMetrics dm = null;
    // 卡通导航
    @InjectView(id = R.id.tv_cartoon)
    private TextView tv_cartoon;
    // 电台导航
    @InjectView(id = R.id.tv_radio)
    private TextView tv_radio;
    // The beacon's own layout params, reused so that only the width changes when it is set to half
    // the screen.
    private ViewGroup.LayoutParams params;
    // 卡通故事
    private MyLoveStoryAdapter mStoryAdapter;
    // Holds only the most recently fetched page of items; each successful response replaces it,
    // and its contents are then appended to mStoryArrayList.
    private ArrayList<LeFavoriteItem> mStoryAdapterList;
    private LeUser mLeUser;
    // Row of the first list that was tapped last, or -1 before any tap; with mPlayState it decides
    // between pausing and playing.
    private int clickPostion = -1;
    // Last play state pushed by the device through onPlayMedia; stays null until the device
    // reports one.
    private PlayState mPlayState;
    // 电台故事
    private MyLoveStoryAdapter mRadioAdapter;
    // Same role as mStoryAdapterList for the second page: the latest fetched page only.
    private ArrayList<LeFavoriteItem> mRadioAdapterList;
    // 底部编辑操作块
    @InjectView(id = R.id.bottomlyt)
    private LinearLayout bottomlyts;
    // Its label text is the select-all state; onClick compares it against the two literal labels,
    // so the texts must stay exactly as written there.
    @InjectView(click = true, id = R.id.select)
    private Button select;
    @InjectView(click = true, id = R.id.delete)
    private Button delete;
    // 上方非编辑操作块
    @InjectView(id = R.id.toplyt)
    private LinearLayout toplyt;
    @InjectView(id = R.id.bealyt)
    private LinearLayout bealyt;
    // Next page number (1-based) requested for the first list; refresh and reload set it back to
    // 1, and load-more increments it before requesting.
    private int mLastpage = 1;
    // Page counter for the second list, with the same reset and increment rules as mLastpage.
    private int mLastpage2 = 1;
    // Found inside page1 rather than in the activity layout, because both pages reuse the same
    // view ids.
    private PullToRefreshLayout refreshLayout1;
    private PullableListView listView2;
    private PullToRefreshLayout refreshLayout2;
    private RippleView reloadRippleView1;
    private RippleView reloadRippleView2;
    private LinearLayout emptylayout1;
    private LinearLayout emptylayout2;
    // Accumulated items of the first list across all fetched pages. It is handed to mStoryAdapter
    // on creation and never reassigned, so loads clear and append to it in place.
    private ArrayList<LeFavoriteItem> mStoryArrayList;
    // Accumulated items of the second list, handled the same way for mRadioAdapter.
    private ArrayList<LeFavoriteItem> mRadioArrayList;
    private ListView listView1;
    private ImageView img_defaultfail1;
    private ImageView img_defaultfail2;
    // When true, the next successful first-list response replaces the accumulated items instead of
    // appending to them.
    public boolean isrefreshlist1 = false;
    // Replace-or-append switch for the second list; loadRadioData clears it after every response.
    public boolean isrefreshlist2 = false;
    private Button btnReload1;
    private Button btnReload2;
    // Last deserialized first-list response; its total is compared with the accumulated size to
    // choose the code passed to the refresh layout.
    private LeFavoriteItemWrapper mLeFavoriteItemWrapper1;
    private LeFavoriteItemWrapper mLeFavoriteItemWrapper2;
    private View page1;
    private View page2;

    // Must run after initialize has filled views; the pager starts on page 0, consistent with the
    // initial currIndex.
    private void InitViewPager() {
        vpager.setAdapter(new MyPagerAdapter(views));
        vpager.setCurrentItem(0);
    }

    // 删除故事收藏
    private void deleteFavorite(final LeFavoriteItem item) {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The request is identified by the user's sno plus a key parameter; mLeUser comes
                // from the app instance in initialize.
                params.put("sno", mLeUser.sno);
                params.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/favorite/" + item.id, params, "DELETE");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    toastShow("删除成功");
                    // Bottom bar hidden and swiping unlocked first, so the pager can move again
                    // once the list leaves edit mode.
                    bottomlyts.setVisibility(View.GONE);
                    vpager.setScanScroll(true);
                    // Only the adapter of the page currently shown was put into edit mode, so only
                    // that one is switched back.
                    if (currIndex == 0 && mStoryAdapter != null) {
                        mStoryAdapter.setEditor(false);
                        mStoryAdapter.notifyDataSetChanged();
                    } else if (currIndex == 1 && mRadioAdapter != null) {
                        mRadioAdapter.setEditor(false);
                        mRadioAdapter.notifyDataSetChanged();
                    }
                    toplyt.setVisibility(View.VISIBLE);
                    bealyt.setVisibility(View.VISIBLE);
                    getbtn_right().setVisibility(View.GONE);
                    mBackImageButton.setVisibility(View.VISIBLE);
                    // Refresh flags are set before the reloads so each response replaces its list
                    // rather than appending the deleted entry's old page.
                    mLastpage = 1;
                    isrefreshlist1 = true;
                    isrefreshlist2 = true;
                    loadStoryData();
                    loadRadioData();
                } else {
                    toastShow(result.data);
                }
            }
        }).execute();
    }

    // Counts checked rows first, so an empty selection only shows a toast and no dialog appears.
    // After confirmation, all checked ids go to the server in a single DELETE request.
    private void deleteRadio() {
        int selectedCount = 0;
        if (mRadioArrayList != null) {
            for (LeFavoriteItem LeFavoriteItem : mRadioArrayList) {
                // Null entries are skipped here; the confirm loop below reads isChecked without
                // that check.
                if (LeFavoriteItem != null && LeFavoriteItem.isChecked) {
                    selectedCount++;
                }
            }
        }

        if (selectedCount > 0) {
            new CustomCommonDialog.Builder(this)
                    .setMessage("确定删除吗？")
                    .setTitle("删除提示")
                    .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Selection is collected again when the user confirms, from the list
                            // as it is at that moment, not from the count taken earlier.
                            if (mRadioArrayList != null && !mRadioArrayList.isEmpty()) {
                                final List<LeFavoriteItem> selectedRecordings = new ArrayList<LeFavoriteItem>();
                                String storyIds = "";
                                for (LeFavoriteItem radioItem : mRadioArrayList) {
                                    if (radioItem.isChecked) {
                                        selectedRecordings.add(radioItem);
                                        // Ids are joined with ';'. Example: checked ids 12 and 15
                                        // give "12;15;", trimmed below to "12;15", so the URL ends
                                        // in /favorite/12;15.
                                        storyIds += radioItem.id;
                                        storyIds += ";";
                                    }
                                }
                                // The guard stops substring(0, -1) from throwing
                                // StringIndexOutOfBoundsException when nothing was appended.
                                if (Tools.isNotEmpty(storyIds)) {
                                    storyIds = storyIds.substring(0, storyIds.length() - 1);
                                }
                                if (selectedRecordings.size() > 0) {
                                    // The loading indicator shown here is dismissed at the end of
                                    // onRecieveData, whether the request succeeds or fails.
                                    showloading("");
                                    // Copied into a final local because the anonymous task class
                                    // can only capture effectively final variables.
                                    final String finalStoryIds = storyIds;
                                    new CustomAsyncTask(MyLoveListActivity.this, new IAsyncTask() {

                                        @Override
                                        public void onRecieveData(Activity activity, ResponseResult result) {
                                            // Rows are removed from the adapter only when the
                                            // request succeeds. result.data is only shown as a message.
                                            if (result.isSuccess()) {
                                                for (LeFavoriteItem storyCollected : selectedRecordings) {
                                                    // The same item objects collected from
                                                    // mRadioArrayList are removed through the adapter,
                                                    // so the list on screen drops exactly the rows that
                                                    // were sent.
                                                    mRadioAdapter.remove(storyCollected);
                                                }
                                                mRadioAdapter.removeSelection();
                                            }
                                            if (Tools.isNotNullStr(result.data)) {
                                                Toast.makeText(MyLoveListActivity.this, result.data, Toast.LENGTH_SHORT).show();
                                            }

                                            dismissLoading();
                                        }

                                        @Override
                                        public ResponseResult doInbackground(Activity activity) {
                                            // Falls back to the persisted user when the field was
                                            // never filled, before sno is read.
                                            if (mLeUser == null) {
                                                mLeUser = Tools.restoreLeUser();
                                            }
                                            HashMap<String, Object> params = new HashMap<String, Object>();
                                            params.put("sno", mLeUser.sno);
                                            params.put("key", "YOUR_API_KEY");
                                            return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/favorite/"
                                                    + finalStoryIds, params, "DELETE");
                                        }
                                    }).execute();
                                }
                                // The dialog closes even when no checked item was found; in that
                                // case no request is sent.
                                dialog.dismiss();
                            }
                        }
                    }).create().show();

        } else {
            toastShow("未选中任何条目!");
        }
    }

    // Mirrors deleteRadio against mStoryArrayList and mStoryAdapter: count the checked rows,
    // confirm, send one DELETE with ids joined by ';', and remove rows locally only on success.
    private void deleteStory() {
        int selectedCount = 0;
        if (mStoryArrayList != null) {
            for (LeFavoriteItem LeFavoriteItem : mStoryArrayList) {
                if (LeFavoriteItem != null && LeFavoriteItem.isChecked) {
                    selectedCount++;
                }
            }

        }

        if (selectedCount > 0) {
            new CustomCommonDialog.Builder(this)
                    .setMessage("确定删除吗？")
                    .setTitle("删除提示")
                    .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mStoryArrayList != null && !mStoryArrayList.isEmpty()) {
                                final List<LeFavoriteItem> selectedRecordings = new ArrayList<LeFavoriteItem>();
                                String storyIds = "";
                                for (LeFavoriteItem radioItem : mStoryArrayList) {
                                    if (radioItem.isChecked) {
                                        selectedRecordings.add(radioItem);
                                        storyIds += radioItem.id;
                                        storyIds += ";";
                                    }
                                }

                                // Drops the trailing ';' only when at least one id was appended,
                                // so an empty string is never cut.
                                if (Tools.isNotEmpty(storyIds)) {
                                    storyIds = storyIds.substring(0, storyIds.length() - 1);
                                }

                                if (selectedRecordings.size() > 0) {
                                    showloading("");
                                    final String finalStoryIds = storyIds;
                                    new CustomAsyncTask(MyLoveListActivity.this, new IAsyncTask() {

                                        @Override
                                        public void onRecieveData(Activity activity, ResponseResult result) {
                                            // Here the indicator is dismissed before the result is
                                            // examined, whereas the radio task dismisses it last;
                                            // in both tasks the call runs on every result.
                                            dismissLoading();
                                            // As with radio, the local removal only happens when
                                            // result.isSuccess.
                                            if (result.isSuccess()) {
                                                for (LeFavoriteItem storyCollected : selectedRecordings) {
                                                    mStoryAdapter.remove(storyCollected);
                                                }
                                                mStoryAdapter.removeSelection();
                                            }
                                            if (Tools.isNotNullStr(result.data)) {
                                                Toast.makeText(MyLoveListActivity.this, result.data, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public ResponseResult doInbackground(Activity activity) {
                                            if (mLeUser == null) {
                                                mLeUser = Tools.restoreLeUser();
                                            }
                                            HashMap<String, Object> params = new HashMap<String, Object>();
                                            params.put("sno", mLeUser.sno);
                                            params.put("key", "YOUR_API_KEY");
                                            return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/favorite/"
                                                    + finalStoryIds, params, "DELETE");
                                        }
                                    }).execute();
                                }
                                dialog.dismiss();
                            }
                        }
                    }).create().show();

        } else {
            toastShow("未选中任何条目!");
        }
    }

    // 电台收藏列表初始化
    private void fillLoveRadioList(boolean isFail) {
        // 只需要设置一次adapter，后面只需要通知adapter就可以刷新了，否则页面会跳到listview的顶部
        if (mRadioAdapter == null) {
            // The first call only creates and binds the adapter over mRadioArrayList; on that call
            // neither refreshFinish nor loadmoreFinish runs.
            mRadioAdapter = new MyLoveStoryAdapter(MyLoveListActivity.this, mRadioArrayList);
            mRadioAdapter.setGame(false);
            listView2.setAdapter(mRadioAdapter);
        } else {
            // Later calls reuse the adapter and only notify it, which per the comment above keeps
            // the list's scroll position.
            mRadioAdapter.notifyDataSetChanged();
            // When the accumulated size equals the server's total, for example 20 of 20, both
            // finish calls get 7; otherwise, for example 10 of 20, they get 0.
            if (mRadioArrayList != null && mLeFavoriteItemWrapper2 != null
                    && mRadioArrayList.size() == mLeFavoriteItemWrapper2.total) {
                refreshLayout2.refreshFinish(7);
                refreshLayout2.loadmoreFinish(7);
            } else {
                refreshLayout2.refreshFinish(0);
                refreshLayout2.loadmoreFinish(0);
            }
        }

        // Failure shows the empty layout with the reload button and the failure image. A
        // successful but empty result shows the same layout with the empty-favorites image and the
        // reload button hidden.
        if (isFail) {
            emptylayout2.setVisibility(View.VISIBLE);
            btnReload2.setVisibility(View.VISIBLE);
            img_defaultfail2.setBackgroundResource(R.drawable.defailt_fail);
        } else {
            // Counts what the adapter holds after the update, so an emptied list after deletes or
            // a refresh also shows the empty image.
            if (mRadioAdapter.getCount() == 0) {
                emptylayout2.setVisibility(View.VISIBLE);
                btnReload2.setVisibility(View.GONE);
                img_defaultfail2.setBackgroundResource(R.drawable.empty_mylove);
            } else {
                emptylayout2.setVisibility(View.GONE);
            }
        }
    }

    // 故事收藏列表初始化
    private void fillLoveStoryList(boolean isFail) {
        // 只需要设置一次adapter，后面只需要通知adapter就可以刷新了，否则页面会跳到listview的顶部
        if (mStoryAdapter == null) {
            // The first-page adapter is created with setGame(true), the radio adapter with
            // setGame(false); apart from that, the two fill methods are the same.
            mStoryAdapter = new MyLoveStoryAdapter(MyLoveListActivity.this, mStoryArrayList);
            mStoryAdapter.setGame(true);
            listView1.setAdapter(mStoryAdapter);
        } else {
            mStoryAdapter.notifyDataSetChanged();
            // Same finish-code choice as the radio page, using mLeFavoriteItemWrapper1.total
            // against the accumulated story count.
            if (mStoryArrayList != null && mLeFavoriteItemWrapper1 != null
                    && mStoryArrayList.size() == mLeFavoriteItemWrapper1.total) {
                refreshLayout1.refreshFinish(7);
                refreshLayout1.loadmoreFinish(7);
            } else {
                refreshLayout1.refreshFinish(0);
                refreshLayout1.loadmoreFinish(0);
            }
        }

        // Failure and empty cases here follow the same rules as fillLoveRadioList, using page1's
        // views.
        if (isFail) {
            emptylayout1.setVisibility(View.VISIBLE);
            btnReload1.setVisibility(View.VISIBLE);
            img_defaultfail1.setBackgroundResource(R.drawable.defailt_fail);
        } else {
            if (mStoryAdapter.getCount() == 0) {
                emptylayout1.setVisibility(View.VISIBLE);
                btnReload1.setVisibility(View.GONE);
                img_defaultfail1.setBackgroundResource(R.drawable.empty_mylove);
            } else {
                emptylayout1.setVisibility(View.GONE);
            }
        }
    }

    // Assigns the inherited handler field a Handler whose handleMessage only defers to the base
    // class, so messages sent to it cause no extra action.
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

    }

    // 事件监听
    private void initListener() {
        // Page changes reach onPageSelected, which keeps currIndex and the beacon in step with the
        // visible page.
        vpager.setOnPageChangeListener(this);
        refreshLayout1.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayou) {
                // Load-more asks for the next page and switches to append mode, so new items are
                // added after those already shown.
                mLastpage = mLastpage + 1;
                isrefreshlist1 = false;

                loadStoryData();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // load or refresh data from the net.

                mLastpage = 1;
                // Pull-down refresh requests page 1 in replace mode, dropping every page loaded so
                // far when the response succeeds.
                isrefreshlist1 = true;
                loadStoryData();
            }

        });

        refreshLayout2.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayou) {
                // Second-list load-more: next page, append mode.
                mLastpage2 = mLastpage2 + 1;
                isrefreshlist2 = false;
                loadRadioData();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // load or refresh data from the net.
                mLastpage2 = 1;
                // Second-list refresh: back to page 1 in replace mode.
                isrefreshlist2 = true;
                loadRadioData();
            }

        });

        // The reload button's ripple view retries the first list once its animation completes,
        // exactly like a pull-down refresh.
        reloadRippleView1.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                mLastpage = 1;
                isrefreshlist1 = true;
                loadStoryData();
            }
        });

        // Retries the second list from page 1 after the ripple animation.
        reloadRippleView2.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                mLastpage2 = 1;
                isrefreshlist2 = true;
                loadRadioData();
            }
        });

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                LeFavoriteItem item = (LeFavoriteItem) parent.getItemAtPosition(position);
                // Tapping the same row again while the device last reported Playing sends a pause
                // over the socket. Any other tap asks the server to push the item's foreign_id to
                // the device. Example: tap row 3, the device reports Playing, tap row 3 again, and
                // pause is sent.
                if (position == clickPostion && mPlayState != null && PlayState.Playing == mPlayState) {
                    pausePlay();
                } else {
                    playvideo(item.foreign_id);
                }
                // Stored on every tap, whether play or pause was sent, so the next tap is compared
                // with this row.
                clickPostion = position;

            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MyLoveListActivity.this, StoryDetailActivity.class);
                // The click position is used directly as an index into mRadioArrayList, so list
                // rows must map one-to-one onto that list.
                intent.putExtra("id", mRadioArrayList.get(position).episode.album_id);
                intent.putExtra("sort", mRadioArrayList.get(position).episode.sort);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化头部右上功能按钮
     */
    private void initUpRightBtn() {
        // Makes the inherited title-bar button visible with the edit icon; whether the bottom bar
        // is showing decides which way each tap toggles.
        getbtn_right().setVisibility(View.VISIBLE);
        getbtn_right().setBackgroundResource(R.drawable.edit_btn);

        getbtn_right().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode: show the bottom bar and the cancel icon, lock swiping so
                // currIndex cannot change mid-edit, enable edit mode on the visible page's adapter
                // only, and hide the top bars and back button.
                if (!bottomlyts.isShown()) {
                    bottomlyts.setVisibility(View.VISIBLE);
                    getbtn_right().setBackgroundResource(R.drawable.cancle);
                    vpager.setScanScroll(false);
                    if (currIndex == 0 && mStoryAdapter != null) {
                        mStoryAdapter.setEditor(true);
                        mStoryAdapter.notifyDataSetChanged();
                    } else if (currIndex == 1 && mRadioAdapter != null) {
                        mRadioAdapter.setEditor(true);
                        mRadioAdapter.notifyDataSetChanged();
                    }
                    toplyt.setVisibility(View.GONE);
                    bealyt.setVisibility(View.GONE);

                    // INVISIBLE rather than GONE, so the hidden back button still keeps its space
                    // in the title bar.
                    mBackImageButton.setVisibility(View.INVISIBLE);
                } else {
                    // Leaving edit mode unlocks swiping and clears isChecked on every item of the
                    // current list, so no earlier selection carries into the next edit or delete.
                    bottomlyts.setVisibility(View.GONE);
                    vpager.setScanScroll(true);
                    if (currIndex == 0 && mStoryAdapter != null) {
                        mStoryAdapter.setEditor(false);
                        mStoryAdapter.notifyDataSetChanged();
                        if (mStoryArrayList != null) {
                            for (LeFavoriteItem item : mStoryArrayList) {
                                item.isChecked = false;
                            }
                        }
                    } else if (currIndex == 1 && mRadioAdapter != null) {
                        mRadioAdapter.setEditor(false);
                        if (mRadioArrayList != null) {
                            for (LeFavoriteItem item : mRadioArrayList) {
                                item.isChecked = false;
                            }
                        }
                        mRadioAdapter.notifyDataSetChanged();
                    }
                    toplyt.setVisibility(View.VISIBLE);
                    bealyt.setVisibility(View.VISIBLE);
                    getbtn_right().setBackgroundResource(R.drawable.edit_btn);
                    mBackImageButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void initialize() {
        // Registers this activity for both socket listener types; onDestroy removes both
        // registrations.
        mLeUser = LeXiaoXiaoBanApp.getInstance().getUser_2();
        SocketThreadManager.getInstance().setDeviceStateListener(this);
        SocketThreadManager.getInstance().setDataReceivedListener(this);

        // All four lists start empty and are never null afterwards, which the load callbacks rely
        // on when they call clear and addAll.
        mStoryAdapterList = new ArrayList<LeFavoriteItem>();
        mRadioAdapterList = new ArrayList<LeFavoriteItem>();
        mStoryArrayList = new ArrayList<LeFavoriteItem>();
        mRadioArrayList = new ArrayList<LeFavoriteItem>();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        // The beacon spans half the screen because there are exactly two tabs; offset below uses
        // the same half width as its slide distance.
        params = beacon.getLayoutParams();
        params.width = screenW / 2;
        beacon.setLayoutParams(params);

        // 封装2个主要的页面，用于显示.
        views = new ArrayList<View>();
        mInflater = LayoutInflater.from(this);
        // Each page layout reuses the same view ids, so views are looked up on the inflated page
        // and not on the activity.
        page1 = mInflater.inflate(R.layout.pagelayout3, null);
        emptylayout1 = (LinearLayout) page1.findViewById(R.id.emptylayout);
        reloadRippleView1 = (RippleView) page1.findViewById(R.id.reloadRippleView);
        refreshLayout1 = ((PullToRefreshLayout) page1.findViewById(R.id.refresh_view));
        img_defaultfail1 = (ImageView) page1.findViewById(R.id.img_defaultfail);
        btnReload1 = (Button) page1.findViewById(R.id.reload);
        listView1 = (ListView) page1.findViewById(R.id.content_views);
        page2 = mInflater.inflate(R.layout.pagelayout4, null);
        emptylayout2 = (LinearLayout) page2.findViewById(R.id.emptylayout);
        reloadRippleView2 = (RippleView) page2.findViewById(R.id.reloadRippleView);
        refreshLayout2 = ((PullToRefreshLayout) page2.findViewById(R.id.refresh_view));
        // The second page's list is cast to PullableListView, the first page's only to ListView;
        // both are used only through ListView methods here.
        listView2 = (PullableListView) page2.findViewById(R.id.content_views);
        img_defaultfail2 = (ImageView) page2.findViewById(R.id.img_defaultfail);
        btnReload2 = (Button) page2.findViewById(R.id.reload);
        // Add order fixes the pager positions: page1 is position 0 and page2 is position 1.
        views.add(page1);
        views.add(page2);
        offset = screenW / 2;
    }

    // Fetches page mLastpage2 of favorites with category "radio" and r_type "1" using GET. The
    // response is merged into mRadioArrayList according to isrefreshlist2.
    private void loadRadioData() {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", mLastpage2);
                params.put("sno", mLeUser.sno);
                params.put("key", "YOUR_API_KEY");
                params.put("category", "radio");
                params.put("r_type", "1");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/favorite", params, "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Success needs both a success flag and a non-empty body; anything else counts as
                // failure.
                if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
                    if (mRadioAdapterList != null) {
                        // Empties the previous page's list object before the field is replaced;
                        // its items were already copied into mRadioArrayList by addAll, so the
                        // shown rows are not affected.
                        mRadioAdapterList.clear();
                    }
                    if (isrefreshlist2) {
                        // In replace mode the accumulated rows are dropped before this page is
                        // added, so a refresh shows page 1 only.
                        mRadioArrayList.clear();
                    }
                    mLeFavoriteItemWrapper2 = JsonSerializer.getInstance().deserialize(result.data, LeFavoriteItemWrapper.class);
                    mRadioAdapterList = (ArrayList<LeFavoriteItem>) mLeFavoriteItemWrapper2.data;
                    if (Tools.isNotEmpty(mRadioAdapterList)) {
                        // addAll appends this page after the rows already loaded; no check is made
                        // for duplicates.
                        mRadioArrayList.addAll(mRadioAdapterList);
                    }

                    fillLoveRadioList(false);
                } else {
                    // A failed load clears every accumulated row, even during load-more: failing
                    // on page 3 empties pages 1 and 2 and shows the failure layout.
                    mRadioArrayList.clear();
                    fillLoveRadioList(true);
                }
                // Reset after every response, so the following load appends unless a refresh or
                // reload sets the flag again.
                isrefreshlist2 = false;
            }

        }).execute();
    }

    // Same flow as loadRadioData for the first page: page mLastpage, category "radio", r_type "3".
    // The response is merged according to isrefreshlist1.
    private void loadStoryData() {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("page", mLastpage);
                params.put("sno", mLeUser.sno);
                params.put("key", "YOUR_API_KEY");
                params.put("category", "radio");
                params.put("r_type", "3");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/favorite", params, "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
                    if (mStoryAdapterList != null) {
                        mStoryAdapterList.clear();
                    }
                    if (isrefreshlist1) {
                        // Replace mode: the accumulated first-list rows are cleared before the new
                        // page is added.
                        mStoryArrayList.clear();
                    }
                    mLeFavoriteItemWrapper1 = JsonSerializer.getInstance().deserialize(result.data, LeFavoriteItemWrapper.class);
                    mStoryAdapterList = (ArrayList<LeFavoriteItem>) mLeFavoriteItemWrapper1.data;
                    if (Tools.isNotEmpty(mStoryAdapterList)) {
                        mStoryArrayList.addAll(mStoryAdapterList);

                    }
                    fillLoveStoryList(false);
                } else {
                    // Any failure empties the first list and switches it to the failure layout
                    // with a reload button.
                    mStoryArrayList.clear();
                    fillLoveStoryList(true);
                }
            }

        }).execute();
    }

    // Sends a JSON control message with code 202, act "ctlvideo" and data "pause" over the socket
    // connection instead of HTTP; any error is only printed.
    private void pausePlay() {
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("code", 202);
            mJsonObject.put("act", "ctlvideo");
            mJsonObject.put("data", "pause");
            SocketThreadManager.getInstance().send(mJsonObject.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Asks the server to play an item on the device through GET /api/2.0/device/op with act
    // "play". The id parameter is left out when sid is -1, and ptype carries the current
    // LeConfig.PlayMode.
    private void playvideo(final int sid) {
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Reads the user fresh from the app on each call and falls back to the persisted
                // copy when the app holds none.
                LeUser leuser = LeXiaoXiaoBanApp.getInstance().getUser_2();
                if (leuser == null) {
                    leuser = Tools.restoreLeUser();
                }
                params.put("sno", leuser.sno);
                params.put("key", "YOUR_API_KEY");
                params.put("act", "play");
                params.put("op", "interaction_audio_new");
                if (sid != -1) {
                    params.put("id", String.valueOf(sid));
                }
                params.put("ptype", String.valueOf(LeConfig.PlayMode));

                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", params, "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // Success shows a fixed confirmation toast; a failure shows the server's message
                // only when it is non-empty.
                if (result.isSuccess()) {
                    Toast.makeText(MyLoveListActivity.this, "已推送到设备播放", Toast.LENGTH_SHORT).show();
                } else if (Tools.isNotNullStr(result.data)) {
                    Toast.makeText(MyLoveListActivity.this, result.data, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    // Left empty; of the socket callbacks in this activity, only onPlayMedia keeps any state.
    @Override
    public void onCheckDeviceVersion(String version) {
    }

    @Override
    public void onClick(View v) {
        // Receives clicks from the click-injected views. The two tab headers move the pager, which
        // in turn fires onPageSelected.
        switch (v.getId()) {
        // 切换页面故事
        case R.id.select_cartoon:
            vpager.setCurrentItem(0);
            break;

        // 切换页面电台
        case R.id.select_radio:
            vpager.setCurrentItem(1);
            break;

        case R.id.select:
            // Select-all state is read from the button label: "全选" applies SELECT_ALL to the
            // visible page's adapter and switches the label, and "取消全选" does the reverse.
            if (select.getText().toString().equals("全选")) {
                if (currIndex == 0 && mStoryAdapter != null) {
                    mStoryAdapter.setSelectMode(SelectionMode.SELECT_ALL);
                    mStoryAdapter.notifyDataSetChanged();
                } else if (currIndex == 1 && mRadioAdapter != null) {
                    mRadioAdapter.setSelectMode(SelectionMode.SELECT_ALL);
                    mRadioAdapter.notifyDataSetChanged();
                }
                select.setText("取消全选");
            } else if (select.getText().toString().equals("取消全选")) {
                if (currIndex == 0 & mStoryAdapter != null) {
                    mStoryAdapter.setSelectMode(SelectionMode.DESELECT_ALL);
                    mStoryAdapter.notifyDataSetChanged();
                } else if (currIndex == 1 && mRadioAdapter != null) {
                    mRadioAdapter.setSelectMode(SelectionMode.DESELECT_ALL);
                    mRadioAdapter.notifyDataSetChanged();
                }
                select.setText("全选");
            }
            break;

        case R.id.delete:
            // Any index other than 0 is treated as the second page.
            if (currIndex == 0) {
                deleteStory();
            } else {
                deleteRadio();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onConnectionChanged(boolean isSucc) {
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initialize creates the pages and their views, initListener attaches to
        // those views, InitViewPager needs the views list, and the two loads run last, once lists,
        // flags and adapters' targets exist.
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.mylovelist);
        setTitle("我的收藏");
        initUpRightBtn();
        initialize();
        initHandler();
        initListener();
        InitViewPager();
        // Both lists load in parallel at start with page 1 and the refresh flags false, so each
        // first result is appended to an empty list.
        loadStoryData();
        loadRadioData();

    }

    // Socket data is not used by this screen.
    @Override
    public void onDataReceived(String dataStr) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both registrations made in initialize, so the socket manager stops calling into
        // this activity once it is destroyed.
        SocketThreadManager.getInstance().removeDataReceivedListener(this);
        SocketThreadManager.getInstance().removeDeviceStateListener(this);

    }

    // No action is taken on network loss; list loads report their own failures.
    @Override
    public void onNetWorkDisconn() {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    // Slides the beacon between x = 0 and x = offset and recolors the two tab labels. Animation
    // runs only when moving from the other page: with offset 540, going from page 0 to page 1
    // animates 0 to 540 over 200 ms.
    @Override
    public void onPageSelected(int arg0) {
        Animation animation = null;
        switch (arg0) {
        case 0:
            if (currIndex == 1) {
                animation = new TranslateAnimation(offset, 0, 0, 0);
            }
            tv_cartoon.setTextColor(getResources().getColor(R.color.litread));
            tv_radio.setTextColor(getResources().getColor(R.color.black));
            break;
        case 1:
            if (currIndex == 0) {
                animation = new TranslateAnimation(0, offset, 0, 0);
            }
            tv_cartoon.setTextColor(getResources().getColor(R.color.black));
            tv_radio.setTextColor(getResources().getColor(R.color.litread));
            break;
        default:
            break;
        }
        // Updated after the switch because the old value decided whether an animation was needed
        // and in which direction.
        currIndex = arg0;
        if (animation != null) {
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            beacon.startAnimation(animation);
        }
    }

    @Override
    public void onPlayMedia(PlayState playState, MediaType mediaTpe, JSONObject curMedia) {
        // Stores the reported state only; the first list's click handler reads it to choose
        // between pause and play.
        this.mPlayState = playState;
    }

    @Override
    public void onPlayNextFailed() {
    }

    @Override
    public void onPlayPrevFailed() {
    }

    @Override
    public void onPowerChanged(int power) {
    }

    @Override
    public void onReceivedVoiceMessage(String msg) {
    }

    @Override
    public void onRemoteLogin() {
    }

    @Override
    public void onUpgrade(int status) {
    }

}
