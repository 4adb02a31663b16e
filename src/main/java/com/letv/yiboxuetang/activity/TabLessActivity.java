/*
 * Builds the main screen in onCreate: a three-column category grid filled from the catalog
 * request, a column of buttons made from fixed Intents, and the plan fragment. Two background
 * requests run alongside: the categories, flattened into grid tiles, and today's growth info,
 * stored on the application. connectDevice picks the link: the socket when LeConfig.marker is 2,
 * otherwise IM sign-in with a cached or freshly fetched sig. Each branch ends by adding the
 * fragment through showHome, the IM branch from inside its login callbacks. A logout broadcast
 * closes the screen.
 */
package com.letv.yiboxuetang.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.base.interf.rv_adapter.OnRecyclerItemListener;
import com.letv.yiboxuetang.adapter.main.CategoryImageAdapter;
import com.letv.yiboxuetang.fragment.HomeFragment;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.CategoryItem2;
import com.letv.yiboxuetang.model.ImUserSig;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.MainPageResult;
import com.letv.yiboxuetang.model.SubCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.rx.util.async.Async;
import com.letv.yiboxuetang.socket.SocketThreadManager;
import com.letv.yiboxuetang.socket.TCPClient;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.ImHelper;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.LePreference;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import org.droidparts.annotation.inject.InjectView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func0;

/**
 * The main screen: the day's plan (HomeFragment), the learning-category grid, and the way into the
 * screens that nothing else opens. After sign-in it starts the device link and keeps the baby's
 * growth period and age on the application.
 */
public class TabLessActivity extends BaseActivity {

    /**
     * Holds the category list from the latest successful catalog response and is replaced whole
     * each time. It is static, so it outlives this activity, and it stays empty until the first
     * success.
     */
    public static List<CategoryItem2> mCategoryItemInfo = new ArrayList<CategoryItem2>();

    @InjectView(id = R.id.main_entries)
    private LinearLayout main_entries;
    @InjectView(id = R.id.category_grid)
    private RecyclerView category_grid;

    private HomeFragment mHomeFragment;
    private CategoryImageAdapter mCategoryAdapter;

    /**
     * Finishes this screen when the logout action arrives. It is registered in onCreate and
     * unregistered in onDestroy, and keeping that pair together stops the receiver from outliving
     * the activity.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabless);
        hideTitleView();
        // Created here but attached only by showHome, so HomeFragment is not on screen until the
        // link step reaches it.
        mHomeFragment = new HomeFragment();
        mCategoryAdapter = new CategoryImageAdapter();
        category_grid.setLayoutManager(new GridLayoutManager(this, 3));
        category_grid.setAdapter(mCategoryAdapter);
        mCategoryAdapter.setOnItemClickListener(new OnRecyclerItemListener() {
            @Override
            public void onItemClick(View v, Object data) {
                SubCategoryItem item = (SubCategoryItem) data;
                // SubItemCategoryActivity knows three of the categories by these names.
                String name = item.name.equals("陪我听童谣") ? "儿童歌谣" : item.name.equals("一起背唐诗") ? "背唐诗"
                        : item.name.equals("幼儿单词") ? "幼儿学单词" : item.name;
                // Example: the tile 幼儿单词 opens with name 幼儿学单词 and youerdanci true. Any unmapped
                // name passes through unchanged, with youerdanci false unless it already reads
                // 幼儿学单词. p_id is always the tile's own id.
                startActivity(new Intent(TabLessActivity.this, SubItemCategoryActivity.class).putExtra("name", name)
                        .putExtra("p_id", item.id).putExtra("youerdanci", name.equals("幼儿学单词")));
            }
        });
        addEntries();
        // The action string must match the one the logout sender broadcasts, or this screen stays
        // open after logout.
        registerReceiver(logoutReceiver, new IntentFilter("com.letv.xiaoxiaoban.activity.logout"));
        // The extra defaults to false, so the toast shows only when the caller explicitly passes
        // getScore true.
        if (getIntent().getBooleanExtra("getScore", false)) {
            toastShow("已根据测试结果更新宝宝的成长计划");
        }
        // The three steps run independently; connectDevice may add the fragment before either
        // request has returned.
        loadCategories();
        loadGrowthInfo();
        connectDevice();
    }

    /**
     * One button for each screen that nothing else opens.
     */
    private void addEntries() {
        // Buttons appear top to bottom in this order. Each keeps the Intent built here, so its
        // extras are fixed when the screen is created.
        addEntry("个人信息", new Intent(this, PersonalInformationActivity2.class));
        addEntry("设置", new Intent(this, SettingActivity.class));
        addEntry("在线课本", new Intent(this, OnLineBookActivity.class));
        addEntry("学习模式", new Intent(this, ChengyuStudyModeActivity.class));
        addEntry("论坛", new Intent(this, WebViewContainerActivity.class));
        addEntry("设备", new Intent(this, DevicePropertyActivity.class));
        addEntry("波比翻译", new Intent(this, XZTranslateActivity.class));
        addEntry("宝宝故事机", new Intent(this, RadioStationActivity.class));
        addEntry("寓言故事", new Intent(this, ChoiceActivity.class).putExtra("TabFragment", true).putExtra("category", "寓言故事"));
        addEntry("经典绘本", new Intent(this, CustomExpandListActivity.class).putExtra("TabFragment", true));
        addEntry("热门推荐", new Intent(this, PrivateStoryActivity.class).putExtra("titles", "热门推荐"));
        addEntry("搜索", new Intent(this, SearchActivity2.class));
        addEntry("我的消息", new Intent(this, MyMessageActivity.class));
        addEntry("我的播单", new Intent(this, MyPlayListActivity.class));
        addEntry("我的收藏", new Intent(this, MyLoveListActivity.class));
        addEntry("我的故事", new Intent(this, MyVoiceActivity.class));
        addEntry("我的下载", new Intent(this, MyDownloadActivity.class));
        addEntry("近期播放记录", new Intent(this, RecentPlayActivity.class));
        addEntry("宝宝云相册", new Intent(this, BabyPhotoCloudActivity.class));
        addEntry("宝贝计划", new Intent(this, BabyCalenderActivity.class));
        addEntry("亲子游戏", new Intent(this, QinziYouXiActivity.class));
        addEntry("宝宝的老师", new Intent(this, AddTeacherListActivity.class));
        addEntry("成长测评", new Intent(this, AbilityTestExplainActivity.class));
        addEntry("成长报告", new Intent(this, HistoryTestResultActivity.class).putExtra("frommainpage", true)
                .putExtra("TEST_MODE", 1));
        addEntry("清除缓存", new Intent(this, SettingClearcacheActivity.class));
        addEntry("讲故事", new Intent(this, NarrateActivity.class));
    }

    /**
     * intent is final because the click listener captures it, and every click starts that same
     * Intent object.
     */
    private void addEntry(String label, final Intent intent) {
        Button entry = new Button(this);
        entry.setText(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        main_entries.addView(entry);
    }

    /**
     * Prefers the signed-in user on the application and falls back to Tools.restoreLeUser when
     * that is null. Callers read sno and id from the result directly, so one of the two sources
     * must yield a user.
     */
    private static LeUser user() {
        LeUser user = LeXiaoXiaoBanApp.getInstance().getUser_2();
        return user == null ? Tools.restoreLeUser() : user;
    }

    @SuppressWarnings("unchecked")
    private void loadCategories() {
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/category",
                        new HashMap<String, Object>(), "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // A failed response gives null, as does a null from the deserializer. Either way
                // the grid and mCategoryItemInfo keep their previous contents.
                List<CategoryItem2> list = result.isSuccess() ? (List<CategoryItem2>) JsonSerializer.getInstance()
                        .deserialize(result.data, ArrayList.class, CategoryItem2.class) : null;
                if (list == null) {
                    return;
                }
                mCategoryItemInfo = list;
                List<SubCategoryItem> tiles = new ArrayList<SubCategoryItem>();
                // Flattens one level in list order, and a category whose child list is null adds
                // nothing. Example: categories with 3 and 2 children give 5 tiles, the first
                // category's 3 coming first.
                for (CategoryItem2 category : list) {
                    if (category.child != null) {
                        tiles.addAll(category.child);
                    }
                }
                mCategoryAdapter.refreshData(tiles);
            }
        }).execute();
    }

    /** Today's growth info: the period HomeFragment compares past days with, and the age the tips show. */
    private void loadGrowthInfo() {
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sno", user().sno);
                // Today's local date in year-month-day form, formatted with a new SimpleDateFormat
                // on each call.
                params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/index/date", params, "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                MainPageResult page = result.isSuccess()
                        ? JsonSerializer.getInstance().deserialize(result.data, MainPageResult.class) : null;
                // Period and age are stored together, and only when both the page and its
                // current_growth_info are present; otherwise the application keeps its earlier
                // values.
                if (page != null && page.current_growth_info != null) {
                    LeXiaoXiaoBanApp.getInstance().setGrowth_period(page.current_growth_info.growth_period);
                    LeXiaoXiaoBanApp.getInstance().kidAge = page.current_growth_info.age;
                }
            }
        }).execute();
    }

    /** The device link: the socket when marker is 2, else IM signed in with the cached or a new sig; then the day's plan. */
    private void connectDevice() {
        // Marker 2 selects the socket link; the early return at the end of this block keeps IM
        // untouched in that case.
        if (LeConfig.marker == 2) {
            // Made here, before the fragment registers its listeners on it; its threads open the link.
            final SocketThreadManager manager = SocketThreadManager.getInstance();
            showHome();
            // The wait runs off the main thread. The plan has already been added, so its listeners
            // are on the manager before the device is asked for.
            Async.start(new Func0<Object>() {
                @Override
                public Object call() {
                    try {
                        // Checks every 100 ms for at most 100 checks, about ten seconds, then
                        // requests the device whether or not TCPClient connected. An interrupt
                        // ends the wait with no request.
                        for (int i = 0; i < 100 && !TCPClient.instance().isConnect(); i++) {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        return null;
                    }
                    manager.requestConnectDevice();
                    return null;
                }
            });
            return;
        }
        final ImHelper imHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
        // With no helper, or one already signed in, there is nothing to sign in, so the plan is
        // shown at once.
        if (imHelper == null || imHelper.isLogin()) {
            showHome();
            return;
        }
        // A sig saved by an earlier sign-in is reused without a network call. It is stored as the
        // raw response body and parsed in loginIm.
        String sig = LePreference.getInstance().getString("usersig");
        if (Tools.isNotEmpty(sig)) {
            loginIm(imHelper, sig);
            return;
        }
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Posts the current user's id to get a fresh sig when none is cached.
                params.put("user", user().id);
                params.put("key", "YOUR_TLS_LOGIN_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", params, "POST");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    // The body is saved before login so that the next start takes the cached path.
                    // It is saved even if it later fails to parse as ImUserSig.
                    LePreference.getInstance().save("usersig", result.data);
                    loginIm(imHelper, result.data);
                    return;
                } else if (Tools.isNotNullStr(result.data)) {
                    toastShow(result.data);
                }
                showHome();
            }
        }).execute();
    }

    /** The day's plan, added at once when the link it listens on is there and before the device is asked for. */
    private void showHome() {
        // commitNow attaches the fragment synchronously, so it is in place when the next statement
        // runs. It needs mHomeFragment, which onCreate sets before connectDevice runs.
        getSupportFragmentManager().beginTransaction().add(R.id.tabless_content, mHomeFragment).commitNow();
    }

    /** Signs in to IM; once signed in, the plan listens before ImHelper asks the device to connect. */
    private void loginIm(final ImHelper imHelper, String sig) {
        // A sig that does not parse skips sign-in and only shows the plan.
        ImUserSig userSig = JsonSerializer.getInstance().deserialize(sig, ImUserSig.class);
        if (userSig == null) {
            showHome();
            return;
        }
        // Initialises the helper with the sig's account type, app id and signature plus the user's
        // id; this must come before login().
        imHelper.init(LeXiaoXiaoBanApp.getAppContext(), userSig.AccountType, userSig.SdkAppId, user().id, userSig.Sig);
        // The listener is set before login() so neither callback is missed. Both callbacks clear
        // it so that later IM events do not reach this activity.
        imHelper.mOnIMCallbackListener = new ImHelper.OnIMCallbackListener() {
            @Override
            public void onIMLoginSuccess() {
                imHelper.mOnIMCallbackListener = null;
                // The device link is requested only when a baby is bound; without one the plan is
                // shown with no connect call.
                LeMachine baby = LeXiaoXiaoBanApp.getInstance().getBaby();
                if (baby != null) {
                    imHelper.connect(baby.id);
                }
                showHome();
            }

            @Override
            public void onIMLoginError(int code, String msg) {
                imHelper.mOnIMCallbackListener = null;
                showHome();
            }

            // Send results are not used on this screen.
            @Override
            public void onIMSendSuccess() {
            }

            @Override
            public void onIMSendError(int code, String desc) {
            }
        };
        imHelper.login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the fragment's own requests reach it through super (their code carries the
        // fragment's index); results of requests made on this activity are passed on to it here.
        if ((requestCode >> 16) == 0 && mHomeFragment != null) {
            // Example: a request this activity started with code 5 arrives as 5, and 5 >> 16 is 0,
            // so it is forwarded. A fragment's request arrives with its index in the high bits,
            // for instance 0x10005, and 0x10005 >> 16 is 1, so it is left to super.
            mHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate.
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
