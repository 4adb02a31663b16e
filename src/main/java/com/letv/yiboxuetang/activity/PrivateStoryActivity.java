/*
 * Shows a paged grid of stories fetched from the HTTP API and opens RecordActivity for a tapped
 * item. onCreate reads the title and an optional category id from the launching intent, wires
 * pull-to-refresh, item clicks and the reload button, then loads page 1. Each load goes through
 * requestData1, which picks one of two endpoints by title, parses the reply in the UI callback and
 * hands the result to setView. The page counter mLastpage and the isrefreshlist flag are shared by
 * refresh, load-more and the reload button, and decide whether a new page replaces or extends the
 * list the grid shows. Device callbacks only toggle the playing indicator on the device view.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.PrivateStoryAdapter;
import com.letv.yiboxuetang.enums.MediaType;
import com.letv.yiboxuetang.enums.PlayState;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CarlaClassicVo;
import com.letv.yiboxuetang.model.LeHotRecomStory;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.pulltorefresh.PullToRefreshLayout;
import com.letv.yiboxuetang.pulltorefresh.PullableGridView;
import com.letv.yiboxuetang.socket.DeviceStateListener;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.OnDataReceivedListener;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.view.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateStoryActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, DeviceStateListener, OnDataReceivedListener {

    @InjectView(id = R.id.refresh_view)
    private PullToRefreshLayout pullToRefreshLayout;

    @InjectView(id = R.id.content_views)
    private PullableGridView gridView;

    private PrivateStoryAdapter adapter;

    @InjectView(id = R.id.emptylayout)
    private LinearLayout emptylayout;

    /**
     * 1-based page number sent as "page"; refresh and reload reset it to 1, load-more adds one,
     * and a failed load-more takes that step back.
     */
    private int mLastpage = 1;

    /**
     * Items parsed from the most recent response only; it becomes null when the recommendation
     * reply is empty, because the converter returns null then.
     */
    private ArrayList<CarlaClassicVo> mAdapterList = null;

    /**
     * Items accumulated across pages; the grid shows this list and onItemClick indexes into it.
     */
    private ArrayList<CarlaClassicVo> list = null;

    private LeUser leUser;

    @InjectView(id = R.id.reloadRippleView)
    private RippleView reloadRippleView;

    /**
     * True for a refresh or reload, which clears list before the new page is added; false for the
     * first load and for load-more, which append.
     */
    public boolean isrefreshlist = false;
    /**
     * 得到传入的title
     */
    private String title;
    /**
     * -1 means no category was passed, and then no category_id parameter is sent.
     */
    private int category_id = -1;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privatestory);

        String titles = getIntent().getStringExtra("titles");
        setTitle(titles);
        bindService();
        // Tapping the device view opens device properties when logged in, otherwise the login
        // screen, with SINGLE_TOP so a login activity already on top is reused.
        getDeviceView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (LeConfig.isLogin) {
                    startActivity(new Intent(PrivateStoryActivity.this, DevicePropertyActivity.class));
                } else {
                    Intent intent = new Intent(PrivateStoryActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
        // initialize must run before the first request, because the background request reads
        // leUser, title and category_id.
        initialize();
        initListener();
        requestData1(true);
    }


    @Override
    public void onDataReceived(String data) {

    }

    @Override
    public void onPlayMedia(final PlayState playState, MediaType type, JSONObject param) {
        // The view update is posted with runOnUiThread so it runs on the UI thread whichever
        // thread delivers the callback; any state other than Playing clears the indicator.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (playState.equals(PlayState.Playing)) {
                    getDeviceView().setPlaying(true);
                } else {
                    getDeviceView().setPlaying(false);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onReceivedVoiceMessage(String msg) {
    }

    @Override
    public void onCheckDeviceVersion(String version) {

    }

    @Override
    public void onUpgrade(int progress) {

    }

    @Override
    public void onPlayNextFailed() {

    }

    @Override
    public void onPlayPrevFailed() {

    }

    @Override
    public void onPowerChanged(int left) {

    }

    @Override
    public void onNetWorkDisconn() {
        if (getDeviceView() != null) {
            getDeviceView().setPlaying(false);
        }
    }

    @Override
    protected void onRestart() {
        // Coming back to the activity while no device is connected clears a playing indicator left
        // over from before.
        if (!LeConfig.isDeviceConnect) {
            if (getDeviceView() != null) {
                getDeviceView().setPlaying(false);
            }
        }
        super.onRestart();
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onRemoteLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getDeviceView() != null) {
                    getDeviceView().setPlaying(false);
                }
            }
        });
    }

    private void bindService() {

    }


    private void initListener() {
        pullToRefreshLayout.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        // The reload button acts like a pull-down refresh but also shows the loading message,
        // since it passes true.
        reloadRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                mLastpage = 1;
                isrefreshlist = true;
                requestData1(true);
            }
        });
    }


    private void initialize() {
        mAdapterList = new ArrayList<>();
        list = new ArrayList<>();
        leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();

        title = getIntent().getStringExtra("titles");

        category_id = getIntent().getIntExtra("category_id", -1);
    }

    /**
     * Runs the request in a CustomAsyncTask: doInbackground builds the query and calls HttpUtils,
     * and onRecieveData parses and shows the result. showloading is true only for the first load
     * and the reload button.
     */
    private void requestData1(boolean showloading) {
        if (showloading) {
            showloading("加载中..");
        }
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                Map<String, Object> param = new HashMap<>();
                param.put("sno", leUser.sno);
                param.put("key", "YOUR_API_KEY");
                param.put("page", mLastpage);
                // When the title equals the fixed string compared here, the recommend endpoint is
                // called with a page size of 10; every other title lists the dub catalog, filtered
                // by category when one was passed.
                if (title.equals("热门推荐")) {
                    param.put("size", 10);
                    return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/story/recommand", param, "GET");
                } else {
                    param.put("catalog", "dub");
                    param.put("page", mLastpage);
                    if (category_id != -1) {
                        param.put("category_id", category_id);
                    }
                    return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/story", param, "GET");
                }
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult r) {
                dismissLoading();
                if (r.isSuccess()) {
                    if (mAdapterList != null) {
                        mAdapterList.clear();
                    }
                    // Only a refresh empties the accumulated list; otherwise the new page is
                    // appended, e.g. a load-more for page 2 adds its items after those of page 1.
                    if (isrefreshlist) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.clear();
                    }
                    try {
                        // The recommend reply's data is the item array itself and is converted to
                        // CarlaClassicVo, while the catalog reply wraps the array in a JSON object
                        // under "data".
                        if (title.equals("热门推荐")) {
                            ArrayList<LeHotRecomStory> arrayList = (ArrayList<LeHotRecomStory>) JsonSerializer.getInstance().deserialize(r.data, ArrayList.class, LeHotRecomStory.class);
                            mAdapterList = convert2CarlaClassicVoList(arrayList);
                        } else {
                            JSONObject jsonObject = new JSONObject(r.data);
                            mAdapterList = (ArrayList<CarlaClassicVo>) JsonSerializer.getInstance().deserialize(jsonObject.optString("data"), ArrayList.class, CarlaClassicVo.class);
                        }
                    } catch (JSONException e) {
                        // When parsing throws, mAdapterList is still the list cleared above,
                        // because the assignment comes after the throwing call, so nothing is
                        // appended and setView redraws the current list.
                        toastShow("数据解析失败");
                    }
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (mAdapterList != null) {
                        list.addAll(mAdapterList);
                    }
                    setView();
                } else {
                    toastShow(r.data.toString());
                    // A failed load-more rolls the page back, e.g. mLastpage 3 becomes 2 so the
                    // next load-more asks for page 3 again; refreshes and page 1 are left as they
                    // are.
                    if (!isrefreshlist && mLastpage > 1) {
                        mLastpage = mLastpage - 1;
                    }
                    // Both pull indicators are ended with code 1 here, where setView uses 0 after
                    // a successful load.
                    pullToRefreshLayout.refreshFinish(1);
                    pullToRefreshLayout.loadmoreFinish(1);
                }
            }
        }).execute();
    }


    /**
     * Creates the adapter over list on the first call; later calls only notify it and end the pull
     * indicators. The empty layout is shown exactly when the adapter reports zero items.
     */
    private void setView() {
        if (adapter == null) {
            adapter = new PrivateStoryAdapter(this, list);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            pullToRefreshLayout.refreshFinish(0);
            pullToRefreshLayout.loadmoreFinish(0);
        }
        if (adapter.getCount() == 0) {
            emptylayout.setVisibility(View.VISIBLE);
        } else {
            emptylayout.setVisibility(View.GONE);
        }
    }


    /**
     * Copies each recommended story field by field into a CarlaClassicVo, setting agefrom and
     * ageto to 0. Returns null rather than an empty list for null or empty input, which the
     * caller's null check before addAll absorbs.
     */
    protected ArrayList<CarlaClassicVo> convert2CarlaClassicVoList(ArrayList<LeHotRecomStory> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            return null;
        }
        ArrayList<CarlaClassicVo> list = new ArrayList<CarlaClassicVo>();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            LeHotRecomStory story = arrayList.get(i);
            CarlaClassicVo vo = new CarlaClassicVo();
            vo.id = story.id;
            vo.category_id = story.category_id;
            vo.catalog = story.catalog;
            vo.name = story.name;
            vo.cover = story.cover;
            vo.url = story.url;
            vo.enabled = story.enabled;
            vo.sort = story.sort;
            vo.length = story.length;
            vo.agefrom = 0;
            vo.ageto = 0;
            vo.lines = story.lines;
            vo.created_at = story.created_at;
            vo.updated_at = story.updated_at;
            vo.deleted_at = story.deleted_at;
            vo.followers = story.followers;
            vo.corner_icon = story.corner_icon;
            vo.author = story.author;
            vo.tags = story.tags;
            list.add(vo);
        }
        return list;
    }

    /**
     * Asks for the next page without the loading message; on success its items are appended to
     * list.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mLastpage = mLastpage + 1;
        isrefreshlist = false;
        requestData1(false);
    }

    /**
     * Restarts from page 1; on success the list contents are replaced.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        mLastpage = 1;
        isrefreshlist = true;
        requestData1(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, the list the adapter was built on, and the chosen item
        // goes to RecordActivity as the serializable extra "carlaclassic".
        if (list != null && !list.isEmpty()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("carlaclassic", list.get(position));
            intent.putExtras(bundle);
            intent.setClass(this, RecordActivity.class);
            startActivity(intent);
        }
    }
}
